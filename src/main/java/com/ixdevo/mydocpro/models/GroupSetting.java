/*
 * Holds the settings of one group: bot and country lists, visibility, e-document settings, two
 * nested case-note blocks, and subject, label, url and image strings. The nested Casenotes type
 * serves both the casenotes and close_reason keys. Its Healthscreening type serves both the
 * healthscreening and diary entries, and each of those holds a single enabled flag; getters return
 * stored references and null for anything not set.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupSetting {


    private Boolean verify_identities;
    /**
     * Maps from the capitalised key "Bots", so a lowercase bots key would not fill this field.
     */
    @SerializedName("Bots")
    @Expose
    private List<String> bots = null;
    @SerializedName("countries")
    @Expose
    private List<String> countries = null;

    @SerializedName("casenotes")
    @Expose
    private Casenotes casenotes;

    @SerializedName("visibility")
    @Expose
    private String visibility;

    @SerializedName("edocs")
    @Expose
    private Edocs edocs;

    /**
     * Parsed into the same Casenotes shape as casenotes, so close_reason is read as
     * healthscreening and diary entries that each hold an enabled flag.
     */
    @SerializedName("close_reason")
    @Expose
    private Casenotes closereason;

    private String followUpSubject;
    private String image_url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;
    private String onboardSubject,label;

    public List<String> getBots() {
        return bots;
    }

    public Casenotes getCasenotes() {
        return casenotes;
    }

    public Casenotes getClosereason() {
        return closereason;
    }

    public List<String> getCountries() {
        return countries;
    }

    public Edocs getEdocs() {
        return edocs;
    }

    public String getFollowUpSubject() {
        return followUpSubject;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLabel() {
        return label;
    }

    public String getOnboardSubject() {
        return onboardSubject;
    }

    public Boolean getVerify_identities() {
        return verify_identities;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setBots(List<String> bots) {
        this.bots = bots;
    }

    public void setCasenotes(Casenotes casenotes) {
        this.casenotes = casenotes;
    }

    public void setClosereason(Casenotes closereason) {
        this.closereason = closereason;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public void setEdocs(Edocs edocs) {
        this.edocs = edocs;
    }

    public void setFollowUpSubject(String followUpSubject) {
        this.followUpSubject = followUpSubject;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnboardSubject(String onboardSubject) {
        this.onboardSubject = onboardSubject;
    }

    public void setVerify_identities(Boolean verify_identities) {
        this.verify_identities = verify_identities;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * A non-static inner class, so creating one in Java code needs an enclosing instance, as in
     * settings.new Casenotes(); the same holds for Healthscreening inside Casenotes.
     */
    public class Casenotes {

        @SerializedName("healthscreening")
        @Expose
        private Healthscreening healthscreening;


        /**
         * Filled from the diary key using the Healthscreening type, so it exposes only an enabled
         * flag.
         */
        @SerializedName("diary")
        @Expose
        private Healthscreening diaryCasenote;

        public Healthscreening getDiaryCasenote() {
            return diaryCasenote;
        }

        public Healthscreening getHealthscreening() {
            return healthscreening;
        }

        public void setDiaryCasenote(Healthscreening diaryCasenote) {
            this.diaryCasenote = diaryCasenote;
        }

        public void setHealthscreening(Healthscreening healthscreening) {
            this.healthscreening = healthscreening;
        }

        public class Healthscreening {

            @SerializedName("enabled")
            @Expose
            private Boolean enabled;

            public Boolean getEnabled() {
                return enabled;
            }

            public void setEnabled(Boolean enabled) {
                this.enabled = enabled;
            }
        }

    }
}
