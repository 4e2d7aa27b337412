/*
 * Maps pegs, board spots, card faces and hand slots to Android resource ids through fixed-order
 * lists, so callers turn a number into a view or drawable by list index. In pegIds, index i is
 * seat i / 4 + 1, peg i % 4; for example index 5 is seat 2, peg 1. In spotIds, the list index
 * equals the board spot index, and seat 1's lane is 92 to 95. In cardImages, the index is 13 *
 * suit + rank - 1: the hearts queen is 13 * 2 + 11 = 37. Arrays.asList lists are fixed-size, so
 * add or remove throws UnsupportedOperationException.
 */
package com.velsaza.jackaroo.utils;

import com.velsaza.jackaroo.R;

import java.util.Arrays;
import java.util.List;

/**
 * The board's view ids and the card images, in the orders the game screen relies on.
 */
public class BoardLayout {

    /**
     * Five spot kinds. Their declaration order fixes ordinal() as NORMAL 0 through SAFE 4, so any
     * code that stores or compares ordinals depends on this order being kept.
     */
    public enum SpotType { NORMAL, BASE, BLOCK, HOME, SAFE }

    /** The 16 pegs, seat by seat: seat 1's four first, then seats 2, 3 and 4. */
    public static final List<Integer> pegIds = Arrays.asList(
            R.id.peg_0, R.id.peg_1, R.id.peg_2, R.id.peg_3, R.id.peg_4, R.id.peg_5, R.id.peg_6, R.id.peg_7,
            R.id.peg_8, R.id.peg_9, R.id.peg_10, R.id.peg_11, R.id.peg_12, R.id.peg_13, R.id.peg_14, R.id.peg_15);

    /**
     * The 108 spots in index order: the ring 0 to 75, the home slots 76 to 91 and the safe lanes
     * 92 to 107, four of each per seat.
     */
    public static final List<Integer> spotIds = Arrays.asList(
            R.id.spot_0, R.id.spot_1, R.id.spot_2, R.id.spot_3, R.id.spot_4, R.id.spot_5, R.id.spot_6, R.id.spot_7,
            R.id.spot_8, R.id.spot_9, R.id.spot_10, R.id.spot_11, R.id.spot_12, R.id.spot_13, R.id.spot_14, R.id.spot_15,
            R.id.spot_16, R.id.spot_17, R.id.spot_18, R.id.spot_19, R.id.spot_20, R.id.spot_21, R.id.spot_22, R.id.spot_23,
            R.id.spot_24, R.id.spot_25, R.id.spot_26, R.id.spot_27, R.id.spot_28, R.id.spot_29, R.id.spot_30, R.id.spot_31,
            R.id.spot_32, R.id.spot_33, R.id.spot_34, R.id.spot_35, R.id.spot_36, R.id.spot_37, R.id.spot_38, R.id.spot_39,
            R.id.spot_40, R.id.spot_41, R.id.spot_42, R.id.spot_43, R.id.spot_44, R.id.spot_45, R.id.spot_46, R.id.spot_47,
            R.id.spot_48, R.id.spot_49, R.id.spot_50, R.id.spot_51, R.id.spot_52, R.id.spot_53, R.id.spot_54, R.id.spot_55,
            R.id.spot_56, R.id.spot_57, R.id.spot_58, R.id.spot_59, R.id.spot_60, R.id.spot_61, R.id.spot_62, R.id.spot_63,
            R.id.spot_64, R.id.spot_65, R.id.spot_66, R.id.spot_67, R.id.spot_68, R.id.spot_69, R.id.spot_70, R.id.spot_71,
            R.id.spot_72, R.id.spot_73, R.id.spot_74, R.id.spot_75, R.id.spot_76, R.id.spot_77, R.id.spot_78, R.id.spot_79,
            R.id.spot_80, R.id.spot_81, R.id.spot_82, R.id.spot_83, R.id.spot_84, R.id.spot_85, R.id.spot_86, R.id.spot_87,
            R.id.spot_88, R.id.spot_89, R.id.spot_90, R.id.spot_91, R.id.spot_92, R.id.spot_93, R.id.spot_94, R.id.spot_95,
            R.id.spot_96, R.id.spot_97, R.id.spot_98, R.id.spot_99, R.id.spot_100, R.id.spot_101, R.id.spot_102, R.id.spot_103,
            R.id.spot_104, R.id.spot_105, R.id.spot_106, R.id.spot_107);

    /** Clubs, diamonds, hearts and spades, each from the ace to the king. */
    public static final List<Integer> cardImages = Arrays.asList(
            R.drawable.clubs_ace, R.drawable.clubs_two, R.drawable.clubs_three, R.drawable.clubs_four,
            R.drawable.clubs_five, R.drawable.clubs_six, R.drawable.clubs_seven, R.drawable.clubs_eight,
            R.drawable.clubs_nine, R.drawable.clubs_ten, R.drawable.clubs_jack, R.drawable.clubs_queen,
            R.drawable.clubs_king, R.drawable.diamonds_ace, R.drawable.diamonds_two, R.drawable.diamonds_three,
            R.drawable.diamonds_four, R.drawable.diamonds_five, R.drawable.diamonds_six, R.drawable.diamonds_seven,
            R.drawable.diamonds_eight, R.drawable.diamonds_nine, R.drawable.diamonds_ten, R.drawable.diamonds_jack,
            R.drawable.diamonds_queen, R.drawable.diamonds_king, R.drawable.hearts_ace, R.drawable.hearts_two,
            R.drawable.hearts_three, R.drawable.hearts_four, R.drawable.hearts_five, R.drawable.hearts_six,
            R.drawable.hearts_seven, R.drawable.hearts_eight, R.drawable.hearts_nine, R.drawable.hearts_ten,
            R.drawable.hearts_jack, R.drawable.hearts_queen, R.drawable.hearts_king, R.drawable.spades_ace,
            R.drawable.spades_two, R.drawable.spades_three, R.drawable.spades_four, R.drawable.spades_five,
            R.drawable.spades_six, R.drawable.spades_seven, R.drawable.spades_eight, R.drawable.spades_nine,
            R.drawable.spades_ten, R.drawable.spades_jack, R.drawable.spades_queen, R.drawable.spades_king);

    /** The hand views of round 1, four a seat, seat by seat. */
    public static final List<Integer> roundOneCardIds = Arrays.asList(
            R.id.card_0, R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7,
            R.id.card_8, R.id.card_9, R.id.card_10, R.id.card_11, R.id.card_12, R.id.card_13, R.id.card_14, R.id.card_15);

    /** The hand views of round 2, four a seat, seat by seat. */
    public static final List<Integer> roundTwoCardIds = Arrays.asList(
            R.id.card_16, R.id.card_17, R.id.card_18, R.id.card_19, R.id.card_20, R.id.card_21, R.id.card_22, R.id.card_23,
            R.id.card_24, R.id.card_25, R.id.card_26, R.id.card_27, R.id.card_28, R.id.card_29, R.id.card_30, R.id.card_31);

    /** The hand views of round 3, five a seat, seat by seat. */
    public static final List<Integer> roundThreeCardIds = Arrays.asList(
            R.id.card_32, R.id.card_33, R.id.card_34, R.id.card_35, R.id.card_36, R.id.card_37, R.id.card_38, R.id.card_39,
            R.id.card_40, R.id.card_41, R.id.card_42, R.id.card_43, R.id.card_44, R.id.card_45, R.id.card_46, R.id.card_47,
            R.id.card_48, R.id.card_49, R.id.card_50, R.id.card_51);
}
