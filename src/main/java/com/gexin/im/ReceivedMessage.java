package com.gexin.im;

/**
 * One message waiting in MrReceiveMsgDialogActivity's queue, as read from the launch intent:
 * msgId is the conversation id ("cID"), type the message type (0 and 6 Gexin, 1 SMS, 2 MMS) and
 * count the number of new messages.
 */
class ReceivedMessage
{
	private final int msgId;
	private final String number;
	private final String sender;
	private final String content;
	private final int type;
	private final int count;
	boolean isAudio;
	String imagePath;
	CharSequence mmsContent;

	ReceivedMessage(int msgId, String number, String sender, String content, int type, int count)
	{
		this.msgId = msgId;
		this.number = number;
		this.sender = sender;
		this.content = content;
		this.type = type;
		this.count = count;
	}

	int getMsgId()
	{
		return msgId;
	}

	String getNumber()
	{
		return number;
	}

	String getSender()
	{
		return sender;
	}

	String getContent()
	{
		return content;
	}

	int getType()
	{
		return type;
	}

	int getCount()
	{
		return count;
	}

	String getImagePath()
	{
		return imagePath;
	}

	CharSequence getMmsContent()
	{
		return mmsContent;
	}
}
