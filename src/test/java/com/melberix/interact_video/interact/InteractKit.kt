/*
 * Shared set-up of the interactive video tests: configs read with the media served from
 * example/media (or a given base URL), a phone-like device, a shown InteractVideoView, and a
 * drive loop that lets device time run while the view polls the timeline.
 */
package com.melberix.interact_video.interact

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.melberix.mediaplayer.HttpProxyCacheUtil
import com.google.gson.Gson
import com.melberix.example.PhoneDevice
import com.melberix.interact_video.interact.bean.CacheData
import com.melberix.interact_video.interact.bean.InteractConfig
import com.melberix.interact_video.interact.callback.SimpleInteractViewCallback
import com.orhanobut.hawk.Hawk
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

internal object InteractKit {
    val media: String = File("example/media").absolutePath
    val played = mutableListOf<ShadowMediaPlayer>()

    fun config(path: String, base: String = media, edit: (String) -> String = { it }): InteractConfig =
        Gson().fromJson(edit(File(path).readText().replace("http://127.0.0.1:8765", base)), InteractConfig::class.java)

    fun sound(path: String) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(340, 0))

    fun device(): Activity {
        PhoneDevice.setUp()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Hawk.init(activity).build()
        HttpProxyCacheUtil.getInstance().init(activity.application as Application)
        sound("$media/right.mp3")
        sound("$media/wrong.mp3")
        played.clear()
        ShadowMediaPlayer.setCreateListener { _, shadow -> played.add(shadow) }
        return activity
    }

    class Calls : SimpleInteractViewCallback() {
        val names = mutableListOf<String>()
        var cache: CacheData? = null
        override fun onLastVideoSegmentPlay75Percent() { names.add("75%") }
        override fun onVideoProgressCacheChanged(data: CacheData?) { cache = data; names.add("cache") }
        override fun onPlayLastVideo() { names.add("last") }
        override fun onUserPause() { names.add("pause") }
        override fun onUserResume() { names.add("resume") }
        override fun onVideoPlayAllEnd() { names.add("end") }
    }

    fun show(activity: Activity, helper: InteractVideoViewHelper): InteractVideoView {
        val view = InteractVideoView(activity)
        activity.setContentView(view, FrameLayout.LayoutParams(640, 360))
        view.setUp(helper)
        return view
    }

    fun helper(activity: Activity, config: InteractConfig, user: String, calls: Calls) =
        InteractVideoViewHelper.create(activity).setData(config, null, user).setCallback(calls)

    fun position(view: InteractVideoView) = view.fetchVisiblePlayer()!!.currentPositionWhenPlaying

    /**
     * Runs device time in 20 ms steps, polling the timeline at each, until done or ms pass. Each
     * step also gives the player's loader threads a little real time.
     */
    fun drive(view: InteractVideoView, ms: Long, done: () -> Boolean = { false }): Boolean {
        var t = 0L
        while (t < ms) {
            PhoneDevice.idle(20)
            Thread.sleep(15)
            view.repeatTaskEvent()
            if (done()) return true
            t += 20
        }
        return done()
    }

    fun floatItems(view: InteractVideoView) = view.floatView!!.getChildAt(0) as ViewGroup

    fun lastSound(name: String) = played.last().dataSource == DataSource.toDataSource(name)
}
