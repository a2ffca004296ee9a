// Stand-in for the WeChat open SDK's WXMediaMessage: the shared message with its content object and thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The content of a message: text, an image or a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
