/*
 * Collects votes for which character a raw font character stands for and derives a result and a
 * confidence from them. setCharacterMapped counts each vote. getCharacterMapped returns a pinned
 * value first, then the character with the most votes, and UNKNOWN when there is no vote.
 * setHighConfidenceMappedCharacter pins a value that overrides all votes.
 */
package com.inet.pdfc.filter.cmappatch;

import com.inet.annotations.JsonData;

import java.util.HashMap;
import java.util.Map;

@JsonData
public class MappedCharacter {
    private static final Integer ZERO = 0;

    /**
     * the character used to represent a character that could not be identified at all.
     */
    public static final char UNKNOWN = '\ueffe'; // U+EFFE lies between 0xe000 and 0xf8ff, the private use area

    /**
     * Stays 0 until more than ten votes arrive, unless a value is pinned.
     */
    private double confidence = 0;
    /**
     * First voted character; later differing votes do not replace it, but they are still counted
     * in characterCount.
     */
    private Character characterMapped = null;
    private Character highConfidenceCharacter = null;

    void setHighConfidenceMappedCharacter(Character mappedCharacter) {
        this.highConfidenceCharacter = mappedCharacter;
        this.confidence = 1.0;
    }

    /**
     * Total votes, including votes for differing characters.
     */
    private int count = 0;

    /**
     *
     * @return Return the confidence by value between [0 - 1] of this mapping.
     */
    public double getConfidence() {
        return confidence;
    }

    private HashMap<Character, Integer> characterCount = new HashMap<>();

    /**
     * Does this character represents a value ?
     * @return true is MappedCharacter is filled with a valid value to be mapped.
     */
    boolean characterHasMapValue() {
        return characterMapped != null;
    }

    char getCharacterMapped() {
        if (highConfidenceCharacter != null) {
            return highConfidenceCharacter;
        }
        if (characterMapped == null) {
            return UNKNOWN;
        }

        // On a tie, whichever top entry the HashMap yields first wins.
        char mostConfidentChar = characterMapped;
        int maxCharCount = 0;
        for (Map.Entry<Character, Integer> e : characterCount.entrySet()) {
            if (e.getValue() > maxCharCount) {
                mostConfidentChar = e.getKey();
                maxCharCount = e.getValue();
            }
        }

        return mostConfidentChar;
    }

    void setCharacterMapped(char characterMapped) {

        count++;
        // The Character is compared by value, since the char argument forces unboxing.
        if (this.characterMapped == null || this.characterMapped == characterMapped) {
            this.characterMapped = characterMapped;
        } else {
            CMapPatchPlugin.LOGGER
                .debug("\tConfused (" + this.characterMapped + ") vs (" + characterMapped + ")");

        }

        Integer votes = characterCount.getOrDefault(characterMapped, ZERO);
        characterCount.put(characterMapped, votes + 1);

        //update the confidence
        if (this.count > 10) {
            if (characterCount.size() == 1) {
                this.confidence = 1.0;
            } else {
                this.confidence = 0;
                for (Integer a : this.characterCount.values()) {
                    double dConf = a.doubleValue() / this.count;
                    if (dConf > 0.8) {
                        this.confidence = dConf;
                    }
                }
            }
        }
    }

    /**
     * Debug text listing each candidate with its votes, then the resulting character and the total
     * vote count.
     */
    String getAllCharacters() {
        StringBuilder sb = new StringBuilder();
        for (Character c : characterCount.keySet()) {
            sb.append(c).append("(").append(characterCount.get(c)).append(");");
        }
        sb.append("( ").append(getCharacterMapped()).append(" )");
        sb.append("Count: ").append(this.count);
        return sb.toString();
    }
}
