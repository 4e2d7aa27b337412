// Stand-in for Glide's Transition: the stand-in hands resources on without a transition.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
