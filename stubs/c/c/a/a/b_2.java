// Stand-in for the view-animation library's list of techniques, under the name the game calls.
package c.c.a.a;

public enum b_2 {
    Shake
}
