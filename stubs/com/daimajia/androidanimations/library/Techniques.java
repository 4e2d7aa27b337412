// Stand-in for the view-animation library's list of techniques (served only as an Android archive).
package com.daimajia.androidanimations.library;

public enum Techniques {
    Shake
}
