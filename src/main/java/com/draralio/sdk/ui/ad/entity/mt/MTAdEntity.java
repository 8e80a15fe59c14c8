package com.draralio.sdk.ui.ad.entity.mt;

import java.util.List;

/**
 * The ad server's answer for one slot: ctype 4 is a direct ad whose mtls carry its materials
 * (p0 title, p1/p5 subtitle, p6 image, p9 landing page, p11 download URL, p16 video, p19 deep
 * link), with its show (tview, monitor_url) and click (click_m_url) tracking URLs.
 */
public class MTAdEntity {
    private String pid;
    private int ctype;
    private List<Metarial> mtls;
    private String ext_data;
    private String tview;
    private List<String> monitor_url;
    private List<String> click_m_url;

    public String getPid() {
        return pid;
    }

    public int getCtype() {
        return ctype;
    }

    public List<Metarial> getMtls() {
        return mtls;
    }

    public String getExt_data() {
        return ext_data;
    }

    public String getTview() {
        return tview;
    }

    public List<String> getMonitor_url() {
        return monitor_url;
    }

    public List<String> getClick_m_url() {
        return click_m_url;
    }

    public static class Metarial {
        private String p0;
        private String p1;
        private String p2;
        private String p3;
        private String p4;
        private String p5;
        private String p6;
        private String p7;
        private String p8;
        private String p9;
        private String p10;
        private String p11;
        private String p12;
        private String p13;
        private String p14;
        private String p15;
        private String p16;
        private String p17;
        private String p18;
        private String p19;

        public String getP0() {
            return p0;
        }

        public String getP1() {
            return p1;
        }

        public String getP2() {
            return p2;
        }

        public String getP3() {
            return p3;
        }

        public String getP4() {
            return p4;
        }

        public String getP5() {
            return p5;
        }

        public String getP6() {
            return p6;
        }

        public String getP7() {
            return p7;
        }

        public String getP8() {
            return p8;
        }

        public String getP9() {
            return p9;
        }

        public String getP10() {
            return p10;
        }

        public String getP11() {
            return p11;
        }

        public String getP12() {
            return p12;
        }

        public String getP13() {
            return p13;
        }

        public String getP14() {
            return p14;
        }

        public String getP15() {
            return p15;
        }

        public String getP16() {
            return p16;
        }

        public String getP17() {
            return p17;
        }

        public String getP18() {
            return p18;
        }

        public String getP19() {
            return p19;
        }
    }
}
