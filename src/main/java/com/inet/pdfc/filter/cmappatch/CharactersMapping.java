/*
 * Holds, for each raw font character, the MappedCharacter that collects its OCR candidates; the
 * whole object is stored as JSON in the session properties.
 */
package com.inet.pdfc.filter.cmappatch;

import com.inet.annotations.JsonData;

import java.util.HashMap;

@JsonData
public class CharactersMapping {
    private HashMap<Character, MappedCharacter> characterMapping = new HashMap<>();

    public HashMap<Character, MappedCharacter> getCharacterMapping() {
        return characterMapping;
    }

    /**
     * Adds an empty entry; returns true when the character was already present and false when it
     * was just added.
     */
    public boolean addUnmappedCharacter(char unmappedChar) {
        if (!characterMapping.containsKey(unmappedChar)) {
            characterMapping.put(unmappedChar, new MappedCharacter());
            return false;
        }
        return true;
    }

    /**
     * Finished requires at least one entry and confidence of at least 0.5 on every entry, so an
     * empty mapping is never finished.
     */
    public boolean isFinished() {
        if (characterMapping.isEmpty()) {
            return false;
        }

        for (MappedCharacter c : characterMapping.values()) {
            if (c.getConfidence() < .5) {
                return false;
            }
        }
        return true;
    }
}
