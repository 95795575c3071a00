/*
 * Creates a new SecureRandom on each call, choosing the algorithm from the os.name system
 * property.
 */
package com.evlavel.helper.helpers;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(RandomHelper.class);

    public static SecureRandom get(){

        SecureRandom instance = null;

        try {
            String operatingSystem = System.getProperty("os.name");
            if (operatingSystem.toLowerCase().contains("windows")) {
                instance = SecureRandom.getInstanceStrong();
            } else {
                instance = SecureRandom.getInstance("NativePRNGNonBlocking");
            }
        } catch (NoSuchAlgorithmException ex) {
            // When the chosen algorithm is not available, the exception is only logged and get
            // returns null, which callers must handle.
            LOGGER.error("Stange error: {}!", ex);
        }

        return instance;
    }

}
