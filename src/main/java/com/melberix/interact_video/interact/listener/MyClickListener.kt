package com.melberix.interact_video.interact.listener

import com.melberix.interact_video.bean.CommonInteractNodeBean

/**
 *
 * 描述：     交互视频中按钮的点击回调
 **/
interface MyClickListener {
    /**
     * @param interactBeanId 当前交互组件当前顶层节点的id
     * @param isCorrectNode 关联的选项是否是正确节点
     * @param selectionId 当前点击的组件选项id
     */
    fun onClick(interactBeanId: String, isCorrectNode: Boolean = false, selectionId: CommonInteractNodeBean.SelectionBean?)
}
