package com.tencent.estv.shadow.common.whitelist;

import java.util.List;

/**
 * The live tabs of the products.
 */
public class TabConfigBean {
    public List<EntryTab> product_tab_list;

    public static class EntryTab {
        public String product_id;
        public String product_name;
        /** 2 for a product broadcast on the SP line */
        public int product_type;
        public int product_switch;
        public int h5_switch;
        public String h5_url;

        @Override
        public String toString() {
            return product_id + "(native " + product_switch + ", h5 " + h5_switch + ")";
        }
    }

    @Override
    public String toString() {
        return "TabConfigBean" + product_tab_list;
    }
}
