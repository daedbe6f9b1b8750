/*
 * One popup text with its valid flag; the main screen keeps only valid ones.
 */
package tech.telbebex.livechat.app.api.chat

class PopupMessage(val valid: Boolean, val content: String)
