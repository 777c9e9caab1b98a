/*
 * Holds a report-status reply as plain data: a status code, a count for today and a list of
 * reasons, each reason pairing a numeric id with its text. Every member is a bare getter or
 * setter, with no checks and no defaults beyond Java's.
 */
package com.dorlarel.feimang.bean.jbbean;

import java.util.List;

public class JuBaoBean {
    private int ReportStatus;
    private int TodayCount;
    /**
     * Stays null until set; the getter hands back this same list, so changes made through it show
     * up here.
     */
    private List<ReportListBean> ReportList;

    public int getReportStatus() {
        return ReportStatus;
    }

    public void setReportStatus(int ReportStatus) {
        this.ReportStatus = ReportStatus;
    }

    public int getTodayCount() {
        return TodayCount;
    }

    public void setTodayCount(int TodayCount) {
        this.TodayCount = TodayCount;
    }

    public List<ReportListBean> getReportList() {
        return ReportList;
    }

    public void setReportList(List<ReportListBean> ReportList) {
        this.ReportList = ReportList;
    }

    /**
     * Declared static, so a reason can be created and filled without any enclosing JuBaoBean.
     */
    public static class ReportListBean {
        private int ReasonID;
        private String ResonContent;

        public int getReasonID() {
            return ReasonID;
        }

        public void setReasonID(int ReasonID) {
            this.ReasonID = ReasonID;
        }

        public String getResonContent() {
            return ResonContent;
        }

        public void setResonContent(String ResonContent) {
            this.ResonContent = ResonContent;
        }
    }
}
