/*
 * Holds a card configuration as a map from setting names to value-operator pairs, keeping and
 * returning the map it was given.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters;

import java.util.Map;

/**
 * Used for configuration of card.
 */
public class CardConfig {
    private final Map<String, ValueOperatorPair> cardConfiguration;

    public CardConfig(Map<String, ValueOperatorPair> cardConfiguration) {
        this.cardConfiguration = cardConfiguration;
    }

    public Map<String, ValueOperatorPair> getCardConfiguration() {
        return cardConfiguration;
    }
}
