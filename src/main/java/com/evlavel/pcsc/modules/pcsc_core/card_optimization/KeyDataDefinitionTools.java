/*
 * Reads a JSON file at the given path with Jackson and binds it into a KeyDataDefinition.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;

import java.io.File;

public class KeyDataDefinitionTools {

    public static KeyDataDefinition parseDataDefinition(String dataDefinitionPath) throws DesFireException {

        try {
            ObjectMapper mapper = new JsonMapper();
            File jsonFile = new File(dataDefinitionPath);
            return mapper.readValue(jsonFile, KeyDataDefinition.class);

        } catch (Exception e) {
            throw new DesFireException("Data definition file not found or wrong format.");
        }
    }
}
