/*
 * Mutable holder for one offer, filled field by field through setters; each field is null until it
 * is set. OffersAdapter shows the title, subtitle, company name and "until" text in a row.
 */
package com.melmenix.models;

public class OffersBean {

    private String companyName;
    private String offerImageUrl;
    private String offerPdfUrl;
    private String title;
    private String subtitle;
    /**
     * Kept as text and never parsed here, so its format is whatever the setter was given.
     */
    private String until;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setOfferImageUrl(String offerImageUrl) {
        this.offerImageUrl = offerImageUrl;
    }

    public String getOfferPdfUrl() {
        return offerPdfUrl;
    }

    public void setOfferPdfUrl(String offerPdfUrl) {
        this.offerPdfUrl = offerPdfUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }
}
