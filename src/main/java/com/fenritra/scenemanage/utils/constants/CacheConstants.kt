/*
 * Defines the string fragments that cache keys are built from, grouped by screen. Most are wrapped
 * in underscores on both sides, while the module and person fragments only end in one. All values
 * differ from one another.
 */
package com.fenritra.scenemanage.utils.constants

/**
 * 缓存常量类
 */
object CacheConstants {
    /**
     * 当前项目缓存
     */
    const val CACHE_SCENE_CONTENT = "_scene_content_"
    /**
     * Unlike the fragment above, this has no leading underscore, so "scene_module_" + "7" yields
     * "scene_module_7".
     */
    const val CACHE_SCENE_MODULE = "scene_module_"
    const val CACHE_SCENE_PARENT_MODULE = "scene_parent_module_"

    /**
     * 个人、部门和单位缓存
     */
    const val CACHE_PERSON_USER_LIST = "person_user_"
    const val CACHE_PERSON_ORG_LIST = "person_org_"

    /**
     * 首页缓存
     */
    const val CACHE_MY_MESSAGE = "_my_message_"
    const val CACHE_NOTICE_LIST = "_notice_list_"

    /**
     * 话题互动缓存
     */
    const val CACHE_TOPIC_LIST = "_topic_list_"

    /**
     * 技术变更相关缓存
     */
    const val CACHE_REFORM_LIST = "_reform_list_"
    /**
     * This and CACHE_CHANGE_VISA_LIST both begin with "_change_", so selecting keys by that prefix
     * would match both lists.
     */
    const val CACHE_CHANGE_LIST = "_change_list_"

    /**
     * 工序验收缓存
     */
    const val CACHE_ACCEPTANCE_LIST = "_acceptance_list_"

    /**
     * 群聊缓存
     */
    const val CACHE_CHAT_LIST = "_chat_list_"

    /**
     * 工作动态缓存
     */
    const val CACHE_DYNAMIC_LIST = "_dynamic_list_"

    /**
     * 我的事项缓存
     */
    const val CACHE_MATTER_LIST = "_matter_list_"

    /**
     * 进度填报缓存
     */
    const val CACHE_PROGRESS_LIST = "_progress_list_"

    /**
     * 条件验收缓存
     */
    const val CACHE_CONDITION_LIST = "_condition_list_"

    /**
     * 技术变更签证单缓存
     */
    const val CACHE_CHANGE_VISA_LIST = "_change_visa_list_"

    /**
     * 材料计划缓存
     */
    const val CACHE_MATERIAL_LIST = "_material_list_"

    /**
     * 数据统计缓存
     */
    const val CACHE_DATA_LIST = "_data_list_"

    /**
     * 现场检查缓存
     */
    const val CACHE_SCENE_CHECK_LIST = "_scene_check_list_"

    /**
     * 日志缓存
     */
    const val CACHE_LOG_LIST = "_log_list_"
}
