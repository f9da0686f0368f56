/*
 * Gson fills the private fields by reflection through their names, so each field name must match
 * its JSON key exactly: baseCurrency, rates, rate, currency_code, code and name. A key that is
 * absent leaves its field null, or 0.0 for rate.
 */
package com.velrevio.checkbookwiz.entity;

import java.util.List;

/**
 * The exchange-rate reply that CheckBookBaseActivity parses with Gson: the base currency and one
 * entry per currency.
 */
public class JsonRootBean {
    private String baseCurrency;
    private List<Rate> rates;

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public List<Rate> getRates() {
        return rates;
    }

    /**
     * The class is static nested, so Gson can create it without an outer JsonRootBean instance.
     */
    public static class Rate {
        private double rate;
        private String currency_code;
        private String code;
        private String name;

        public double getRate() {
            return rate;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
