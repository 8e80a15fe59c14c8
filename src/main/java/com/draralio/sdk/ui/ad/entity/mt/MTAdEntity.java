package com.draralio.sdk.ui.ad.entity.mt;

import java.util.List;

/**
 * The ad server's answer for one slot: ctype 4 is a direct ad whose mtls carry its materials
 * (p0 title, p1/p5 subtitle, p6 image, p9 landing page, p11 download URL, p16 video, p19 deep
 * link), with its show (tview, monitor_url) and click (click_m_url) tracking URLs.
 */
public class MTAdEntity {
    /**
     * Nothing here sets these fields, so they are only read. Each one stays null or 0 when not
     * filled, so callers check before use.
     */
    private String pid;
    private int ctype;
    private List<Metarial> mtls;
    private String ext_data;
    private String tview;
    /**
     * Show tracking comes from both tview and monitor_url, and either may be null on its own.
     */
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

    /**
     * Each getter returns the raw string, and any of them may be null when the entry lacks that
     * material.
     */
    public static class Metarial {
        private String p0;
        private String p1;
        private String p5;
        private String p6;
        private String p9;
        private String p11;
        private String p16;
        private String p19;

        public String getP0() {
            return p0;
        }

        public String getP1() {
            return p1;
        }

        public String getP5() {
            return p5;
        }

        public String getP6() {
            return p6;
        }

        public String getP9() {
            return p9;
        }

        public String getP11() {
            return p11;
        }

        public String getP16() {
            return p16;
        }

        public String getP19() {
            return p19;
        }
    }
}
