package com.tencent.estv.shadow.common.whitelist;

import java.util.List;

/**
 * The H5 popup windows that may be shown, from the popup config.
 */
public class SlugPopupBean {
    public List<PopupCfg> popup_cfg_list;

    public static class PopupCfg {
        public String popup_id;
        public String url;
    }
}
