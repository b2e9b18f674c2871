/*
 * Stand-in for the "kankan.wheel" (Android Wheel) widget library, which no package registry
 * serves. Own code: only what the app calls (SubjectSelectPop).
 */
package kankan.wheel.widget;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
