package com.tencent.estv.shadow.common.whitelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The H5 popup windows that may be shown, from the popup config; a config without the list has
 * none.
 */
public class SlugPopupBean {
    public List<PopupCfg> popup_cfg_list = new ArrayList<>();

    public static class PopupCfg {
        public String popup_id;
        public String url;
    }
}
