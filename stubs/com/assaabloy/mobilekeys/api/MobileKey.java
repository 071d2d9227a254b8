/* Stand-in for the Mobile Keys SDK, which no registry serves: a key held by the endpoint. */
package com.assaabloy.mobilekeys.api;

import java.util.Calendar;

public class MobileKey {

    private final Identifier identifier;
    private final String externalId;
    private final Calendar beginDate;
    private final Calendar endDate;
    private final String label;
    private final String configurationUrl;
    private final String readbackUrl;
    private final String issuer;
    private final String type;
    private final String cardNumber;
    private final boolean activated;

    public MobileKey(String identifier, String externalId, Calendar beginDate, Calendar endDate, String label,
                     String configurationUrl, String readbackUrl, String issuer, String type, String cardNumber,
                     boolean activated) {
        this.identifier = new Identifier(identifier);
        this.externalId = externalId;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.label = label;
        this.configurationUrl = configurationUrl;
        this.readbackUrl = readbackUrl;
        this.issuer = issuer;
        this.type = type;
        this.cardNumber = cardNumber;
        this.activated = activated;
    }

    public static class Identifier {

        private final String value;

        Identifier(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public String getExternalId() {
        return externalId;
    }

    public Calendar getBeginDate() {
        return beginDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getLabel() {
        return label;
    }

    public String getConfigurationURL() {
        return configurationUrl;
    }

    public String getReadbackURL() {
        return readbackUrl;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public boolean isActivated() {
        return activated;
    }
}
