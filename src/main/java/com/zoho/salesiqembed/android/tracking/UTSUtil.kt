package com.zoho.salesiqembed.android.tracking

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The visitor tracking side of bot triggers: the custom actions the host app performs, and for
 * each bot the actions its trigger was run with and in what state it was left.
 */
object UTSUtil {
    /** What became of a bot's triggered actions. */
    enum class ActionState { Delayed }

    /** A bot's triggered actions and their state. */
    data class BotTriggeredActions(val state: ActionState, val actions: List<String>)

    /** A bot whose trigger was run here: its id and its triggered actions. */
    data class Bot(val id: String, val triggeredActions: BotTriggeredActions)

    private val performedActions = ArrayList<String>()
    private val botTriggeredActions = HashMap<String, BotTriggeredActions>()

    /** Records a custom action the visitor performed, so the bots triggered by it can take it up. */
    @JvmStatic
    fun performCustomAction(actionName: String) {
        synchronized(this) {
            performedActions.remove(actionName)
            performedActions.add(actionName)
        }
        LiveChatUtil.log("UTS custom action performed: $actionName")
    }

    /** The custom actions performed that [botId]'s trigger has not yet been run with. */
    @JvmStatic
    fun getCustomActions(botId: String): List<String> = synchronized(this) {
        val handled = botTriggeredActions[botId]?.actions.orEmpty()
        performedActions.filter { it !in handled }
    }

    /** Keeps [actions] as the ones [botId]'s trigger was run with, left in [state]. */
    @JvmStatic
    fun updateBotTriggeredActionsList(botId: String, state: ActionState, actions: List<String>) {
        synchronized(this) {
            val previous = botTriggeredActions[botId]?.actions.orEmpty()
            botTriggeredActions[botId] = BotTriggeredActions(state, (previous + actions).distinct())
        }
    }

    /**
     * A bot whose trigger was run with custom actions ([type] `custom_actions`) or with none, as for
     * a widget interaction (`widget_interaction`); [triggerId], when given, names the bot.
     */
    @JvmStatic
    fun getBot(type: String, triggerId: String?): Bot? = synchronized(this) {
        botTriggeredActions.entries.firstOrNull { (botId, triggered) ->
            (triggerId == null || botId == triggerId) && when (type) {
                "custom_actions" -> triggered.actions.isNotEmpty()
                "widget_interaction" -> triggered.actions.isEmpty()
                else -> false
            }
        }?.let { Bot(it.key, it.value) }
    }
}
