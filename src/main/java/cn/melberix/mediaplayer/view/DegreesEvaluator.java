/*
 * Computes the angles of three arcs for each frame of a looping spinner by splitting the animation
 * fraction into eight back-to-back linear phases of 12, 7, 9, 6, 9, 9, 9 and 9 seventieths. In
 * each phase every angle moves from a fixed base by a fixed amount, and each phase's bases equal
 * the previous phase's final values, so the angles run without jumps up to about 631 degrees. All
 * results go into one DegreesPoint kept in a field, so every frame returns the same object with
 * new values.
 */
package cn.melberix.mediaplayer.view;

import android.animation.TypeEvaluator;

public class DegreesEvaluator implements TypeEvaluator<DegreesPoint> {
    /**
     * Built from the first start value on the first call and overwritten on every later call, so a
     * caller must read a returned point before the next frame.
     */
    public DegreesPoint mDegreesBean;
    /**
     * Scales both phase length and elapsed time, so it cancels out of every ratio and only the
     * fraction decides the angles.
     */
    public long duration;


    public DegreesEvaluator(long duration) {
        this.duration=duration;
    }

    /**
     * The end value is never read: phase one starts from the start value and every later phase
     * from hard-coded bases. A negative fraction lands in phase one with a negative elapsed time.
     */
    @Override
    public DegreesPoint evaluate(float fraction, DegreesPoint startPoint, DegreesPoint endPoint) {
        if (mDegreesBean == null) {
            mDegreesBean = new DegreesPoint(startPoint.startDegrees, startPoint.endDegrees, startPoint.startBg1Degrees, startPoint.endBg1Degrees,
                    startPoint.startBg2Degrees, startPoint.endBg2Degrees);
        }

        // Phase one, 0 to 12/70; effectTime/effectDuration runs from 0 to 1. With duration 1500
        // and fraction 0.1 it is 150/257.14 = 0.583, so a main start angle of -90 becomes -90 + 90
        // × 0.583 = -37.5.
        if (fraction <= (12f / 70)) {
            float effectDuration = (duration * 12f / 70f);
            float effectTime = duration * fraction;

            float startDeg = startPoint.startDegrees + 90 / effectDuration * effectTime;
            float endDeg = startPoint.endDegrees + 31 / effectDuration * effectTime;

            // The first background arc keeps its start angles here and gets the same +80 and +21
            // as the second one in the setter chain, so both coincide; from the show() start point
            // they end at -10 and -70, the bases of phase two.
            float startbg1Deg = startPoint.startBg1Degrees;
            float endbg1Deg = startPoint.endBg1Degrees;

            float startbg2Deg = startPoint.startBg2Degrees + 80 / effectDuration * effectTime;
            float endbg2Deg = startPoint.endBg2Degrees + 21 / effectDuration * effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg)
                    .setStartBg1Degrees(startbg1Deg + 80 / effectDuration * effectTime).setEndBg1Degrees(endbg1Deg + 21 / effectDuration * effectTime)
                    .setStartBg2Degrees(startbg2Deg).setEndBg2Degrees(endbg2Deg);
        }

        else if (fraction <=(19f/70)) {
            float effectDuration = (duration * 7f / 70f);
            float effectTime = duration * (fraction-(12f/70));

            float startbg1Deg =  -10+ 100/effectDuration *effectTime;
            float endbg1Deg = -70+25/effectDuration*effectTime;
            float startDeg = 0+180/effectDuration*effectTime;
            float endDeg = -60+30/effectDuration*effectTime;
            // The second background arc takes the first one's angles, so the two stay merged
            // through this phase and the next.
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg1Deg).setEndBg2Degrees(endbg1Deg);
        }

        else if (fraction<=(28/70f)) {
            float effectDuration = (duration * 9f / 70f);
            float effectTime = duration * (fraction-(19f/70));

            // Bases 90, -45, 180 and -30 are where phase two ends at ratio 1 (-10+100, -70+25,
            // 0+180, -60+30).
            float startbg1Deg =  90+ 30/effectDuration *effectTime;
            float endbg1Deg = -45+45/effectDuration*effectTime;
            float startDeg = 180+180/effectDuration*effectTime;
            float endDeg = -30+120/effectDuration*effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg1Deg).setEndBg2Degrees(endbg1Deg);
        }

        else if (fraction<=(34/70f)) {
            float effectDuration = (duration * 6f / 70f);
            float effectTime = duration * (fraction-(28/70f));

            float startbg1Deg =  120+ 120/effectDuration *effectTime;
            float endbg1Deg = 0+180/effectDuration*effectTime;
            float startDeg = 360+90/effectDuration*effectTime;
            float endDeg = 90+170/effectDuration*effectTime;

            // From here the second background arc moves on its own, starting at 120 and 0, where
            // it stood as a copy of the first.
            float startbg2Deg =  120+ 30/effectDuration *effectTime;
            float endbg2Deg = 0+100/effectDuration*effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg2Deg).setEndBg2Degrees(endbg2Deg);
        }

        else if (fraction<=(43f/70f)) {
            float effectDuration = (duration * 9f / 70f);
            float effectTime = duration * (fraction-(34/70f));

            float startbg1Deg =  240+ 90/effectDuration *effectTime;
            float endbg1Deg = 180+135/effectDuration*effectTime;
            float startDeg = 450+80/effectDuration*effectTime;
            float endDeg = 260+100/effectDuration*effectTime;

            float startbg2Deg =  150+ 123/effectDuration *effectTime;
            float endbg2Deg = 100+168/effectDuration*effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg2Deg).setEndBg2Degrees(endbg2Deg);
        }

        else if (fraction<=(52f/70f)) {
            float effectDuration = (duration * 9f / 70f);
            float effectTime = duration * (fraction-(43f/70f));

            float startbg1Deg =  330+ 150/effectDuration *effectTime;
            float endbg1Deg = 315+125/effectDuration*effectTime;
            float startDeg = 530+55/effectDuration*effectTime;
            float endDeg = 360+170/effectDuration*effectTime;

            float startbg2Deg =  273+ 162/effectDuration *effectTime;
            float endbg2Deg = 268+ 152/effectDuration *effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg2Deg).setEndBg2Degrees(endbg2Deg);
        }

        else if (fraction<=(61f/70f)) {
            float effectDuration = (duration * 9f / 70f);
            float effectTime = duration * (fraction-(52f/70f));

            float startbg1Deg =  480+ 140/effectDuration *effectTime;
            float endbg1Deg = 440+100/effectDuration*effectTime;
            float startDeg = 585+46/effectDuration*effectTime;
            float endDeg = 530+97/effectDuration*effectTime;

            float startbg2Deg =  435+ 95/effectDuration *effectTime;
            float endbg2Deg = 420+ 85/effectDuration *effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg2Deg).setEndBg2Degrees(endbg2Deg);
        }

        else if (fraction<=(70f/70f)) {
            float effectDuration = (duration * 9f / 70f);
            float effectTime = duration * (fraction-(61f/70f));

            float startbg1Deg =  620+ 11/effectDuration *effectTime;
            float endbg1Deg = 540+91/effectDuration*effectTime;
            // The main start is held at 631 while its end climbs from 627 to 630, so the main arc
            // shrinks back to a sweep of -1.
            float startDeg = 631;
            float endDeg = 627+3/effectDuration*effectTime;

            float startbg2Deg =  530+ 101/effectDuration *effectTime;
            float endbg2Deg = 505+ 125/effectDuration *effectTime;
            return mDegreesBean.setStartDegrees(startDeg).setEndDegrees(endDeg).setStartBg1Degrees(startbg1Deg).setEndBg1Degrees(endbg1Deg)
                    .setStartBg2Degrees(startbg2Deg).setEndBg2Degrees(endbg2Deg);
        }
        // Reached only when the fraction is above 1; the start value itself is returned, not the
        // shared point.
        return startPoint;
    }
}
