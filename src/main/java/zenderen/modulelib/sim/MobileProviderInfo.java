/*
 * Holds region, operator and brand details for one SIM card, as assembled by the provider resolver
 * from per-card preferences. Every field is public and mutable, and any of them may be null.
 */
package zenderen.modulelib.sim;

public final class MobileProviderInfo {
    public String province;
    public String city;
    public MobileOperator operator;
    public String brands;

    public MobileProviderInfo(String province, String city,
                              MobileOperator simprovider, String brands) {
        this.province = province;
        this.city = city;
        this.operator = simprovider;
        this.brands = brands;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MobileProviderInfo{")
                .append("Province: ").append(province)
                .append(", City: ").append(city)
                .append(", Provider: ").append(operator == null ? null : operator.name())
                .append(", Brands: ").append(brands)
                .append("}");
        return sb.toString();
    }

    public static enum MobileOperator {
        /**
         * UNKNOW is what the per-card preferences return when no operator was ever saved.
         */
        UNKNOW, CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM;
    }
}
