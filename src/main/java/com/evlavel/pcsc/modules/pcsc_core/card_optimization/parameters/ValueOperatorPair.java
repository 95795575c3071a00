/*
 * Pairs a configuration value of any type with an operator and a flag marking the value as a
 * timestamp, all set once in the constructor.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters;

import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.ConfigurationEnums.OperatorEnum;

public class ValueOperatorPair {
    /**
     * Typed Object, so readers must cast it, and nothing here checks it against the operator or
     * the timestamp flag.
     */
    private Object value;
    private OperatorEnum operator;
    private boolean timestamp;

    public ValueOperatorPair(Object value, OperatorEnum operator, boolean isTimestamp) {
        this.value = value;
        this.operator = operator;
        this.timestamp = isTimestamp;
    }

    public Object getValue() {
        return value;
    }

    public OperatorEnum getOperator() {
        return operator;
    }

    public boolean isTimestamp() {
        return timestamp;
    }
}
