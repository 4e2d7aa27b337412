// Stand-in for the styled-toast library, under the names the game calls: b is a plain message,
// d a notice and f a warning, each a real Toast.
package d.a.a;

import android.content.Context;
import android.widget.Toast;

public class e {

    public static Toast b(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast d(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast f(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
