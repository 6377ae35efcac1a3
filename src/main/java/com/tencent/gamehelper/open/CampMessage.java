package com.tencent.gamehelper.open;

import java.io.Serializable;

/**
 * A message shared to the community app; type is one of CampMessageType.
 */
public class CampMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public int scene;
    public String title;
    public String description;
    public String thumb;
    public byte[] thumbData;
    /** content or http(s) uri of the shared file */
    public String uri;
    /** JSON object of extra values */
    public String extra;
}
