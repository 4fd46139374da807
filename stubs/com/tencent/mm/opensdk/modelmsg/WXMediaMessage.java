/* Stand-in for WeChat's open SDK (see README): WeChat is not on these machines. */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries: WXTextObject, WXWebpageObject or WXImageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
