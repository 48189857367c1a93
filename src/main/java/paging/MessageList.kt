package paging

import app.entity.Message

/** The messages of one channel, oldest first, as the channel screen shows them. */
class MessageList(messages: List<Message>) : List<Message> by messages
