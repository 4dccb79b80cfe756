// Stand-in for the GIF library (android-gif-drawable), whose native decoder can't load here.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
