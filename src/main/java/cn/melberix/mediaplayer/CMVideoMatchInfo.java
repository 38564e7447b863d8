/*
 * One statistics record of a user action on the player: which element, the kind of action,
 * whether the play state changed, and the state and time before and after it.
 */
package cn.melberix.mediaplayer;

public class CMVideoMatchInfo {
    public String element;
    public String interactiveType;
    public String isStatusChange;
    public String statusBefore;
    public String statusAfter;
    public String timeBefore;
    public String timeAfter;
    public String totalTime;
}
