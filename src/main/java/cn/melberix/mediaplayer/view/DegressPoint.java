/*
 * Holds the start and end angles, in degrees, of the main arc and the two background arcs for one
 * frame. VideoBufferLoadingView builds the start and end points with the constructor, and
 * DegressEvaluator overwrites one instance through the setters on every frame.
 */
package cn.melberix.mediaplayer.view;

/**
 * 用来规划角度和动画已经播放的进度
 */
class DegressPoint {
    public float startDegress;//主圆环开始的角度
    public float endDegress;//主圆环结束的角度
    public  float startBg1Degress;//背景圆环开始的角度1
    public  float endBg1Degress;//背景圆环结束的角度1
    public  float startBg2Degress;//背景圆环开始的角度2
    public  float endBg2Degress;//背景圆环结束的角度2

    /**
     * Arguments follow field order: main arc, then background one, then background two.
     */
    public DegressPoint(float startDegress, float endDegress, float startBg1Degress, float endBg1Degress, float startBg2Degress, float endBg2Degress) {
        this.startDegress = startDegress;
        this.endDegress = endDegress;
        this.startBg1Degress = startBg1Degress;
        this.endBg1Degress = endBg1Degress;
        this.startBg2Degress = startBg2Degress;
        this.endBg2Degress = endBg2Degress;
    }

    /**
     * Each setter returns this so all six angles can be set in one chain; values are not wrapped
     * to 0..360 and reach about 631.
     */
    public DegressPoint setStartDegress(float startDegress) {
        this.startDegress = startDegress;
        return this;
    }

    public DegressPoint setEndDegress(float endDegress) {
        this.endDegress = endDegress;
        return this;
    }

    public DegressPoint setStartBg1Degress(float startBg1Degress) {
        this.startBg1Degress = startBg1Degress;
        return this;
    }

    public DegressPoint setEndBg1Degress(float endBg1Degress) {
        this.endBg1Degress = endBg1Degress;
        return this;
    }

    public DegressPoint setStartBg2Degress(float startBg2Degress) {
        this.startBg2Degress = startBg2Degress;
        return this;
    }

    public DegressPoint setEndBg2Degress(float endBg2Degress) {
        this.endBg2Degress = endBg2Degress;
        return this;
    }
}
