/*
 * Holds the start and end angles, in degrees, of the main arc and the two background arcs for one
 * frame. VideoBufferLoadingView builds the start and end points with the constructor, and
 * DegreesEvaluator overwrites one instance through the setters on every frame.
 */
package cn.melberix.mediaplayer.view;

/**
 * 用来规划角度和动画已经播放的进度
 */
class DegreesPoint {
    public float startDegrees;//主圆环开始的角度
    public float endDegrees;//主圆环结束的角度
    public  float startBg1Degrees;//背景圆环开始的角度1
    public  float endBg1Degrees;//背景圆环结束的角度1
    public  float startBg2Degrees;//背景圆环开始的角度2
    public  float endBg2Degrees;//背景圆环结束的角度2

    /**
     * Arguments follow field order: main arc, then background one, then background two.
     */
    public DegreesPoint(float startDegrees, float endDegrees, float startBg1Degrees, float endBg1Degrees, float startBg2Degrees, float endBg2Degrees) {
        this.startDegrees = startDegrees;
        this.endDegrees = endDegrees;
        this.startBg1Degrees = startBg1Degrees;
        this.endBg1Degrees = endBg1Degrees;
        this.startBg2Degrees = startBg2Degrees;
        this.endBg2Degrees = endBg2Degrees;
    }

    /**
     * Each setter returns this so all six angles can be set in one chain; values are not wrapped
     * to 0..360 and reach about 631.
     */
    public DegreesPoint setStartDegrees(float startDegrees) {
        this.startDegrees = startDegrees;
        return this;
    }

    public DegreesPoint setEndDegrees(float endDegrees) {
        this.endDegrees = endDegrees;
        return this;
    }

    public DegreesPoint setStartBg1Degrees(float startBg1Degrees) {
        this.startBg1Degrees = startBg1Degrees;
        return this;
    }

    public DegreesPoint setEndBg1Degrees(float endBg1Degrees) {
        this.endBg1Degrees = endBg1Degrees;
        return this;
    }

    public DegreesPoint setStartBg2Degrees(float startBg2Degrees) {
        this.startBg2Degrees = startBg2Degrees;
        return this;
    }

    public DegreesPoint setEndBg2Degrees(float endBg2Degrees) {
        this.endBg2Degrees = endBg2Degrees;
        return this;
    }
}
