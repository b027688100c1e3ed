package com.inet.pdfc.filter.cmappatch;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Patch previous CMap detection by additional information.
 */
public class CMapPatcher {

    private final CharactersMapping mapping;

    private HashMap<String, String> pending = new HashMap<>();

    private boolean batching = true;

    private int pendingLength = 0;

    /**
     * Patch the CMapping
     *
     * @param mapping to patch
     */
    CMapPatcher(CharactersMapping mapping) {
        this.mapping = mapping;
    }

    /**
     * Add information by providing a mapping between characters from and to.
     *
     * @param from string coded in PDF
     * @param to string known e.g. by a replacement
     */
    public void addText(String from, String to) {
        // Once the mapping reports finished, further text of known characters only is ignored.
        if (mapping.isFinished() && from.chars().allMatch(c -> mapping.getCharacterMapping().containsKey((char)c))) {
            return;
        }
        // add all unmapped to mapping
        boolean lowConfidence = false;
        char[] fromCharArray = from.toCharArray();
        for (char c : fromCharArray) {
            mapping.addUnmappedCharacter(c);
            // Relies on addUnmappedCharacter having created an entry for c, so the lookup is not
            // expected to return null.
            if (mapping.getCharacterMapping().get(c).getConfidence() < 0.5d) {
                lowConfidence = true;
            }
        }
        if (lowConfidence) {
            // add to pending
            pending.put(from, to);
            pendingLength += from.length();
            // Pending entries are batched until more than 500 source characters accumulate; after
            // the first flush batching is off and every low-confidence string is flushed at once.
            if (!batching || pendingLength > 500) {
                flush();
            }
        }
    }

    private void flush() {
        if (batching) {
            // search longest
            HashSet<String> searchSet = new HashSet<>(pending.keySet());
            while (!searchSet.isEmpty()) {
                String longestFrom = "";
                String longestTo = "";
                for (String from : searchSet) {
                    if (from.length() > longestFrom.length()) {
                        longestFrom = from;
                        longestTo = pending.get(from);
                    }
                }
                searchSet.remove(longestFrom);
                // search most frequent char in both, if one belongs to the other replacement we are done
                Character frequentCharFrom = mostFrequentChar(longestFrom);
                Character frequentCharTo = mostFrequentChar(longestTo);
                if (countChar(longestFrom, frequentCharFrom) <= 1) {
                    // ignore a if appears only 1x and all other ocurr only ones
                    if (pending.size() == 1 && longestFrom.length() == longestTo.length()) {
                        // however we can map this, we found the whole replacement
                        for (int i = 0; i < longestFrom.length(); i++) {
                            mapping.getCharacterMapping().get(longestFrom.charAt(i)).setHighConfidenceMappedCharacter(longestTo.charAt(i));
                        }
                    }
                } else if (countChar(longestFrom, frequentCharFrom) == countChar(longestTo, frequentCharTo)) {
                    // found connection
                    mapping.getCharacterMapping().get(frequentCharFrom).setHighConfidenceMappedCharacter(frequentCharTo);
                    // Only one most-frequent pair is fixed per flush; the first longest string
                    // whose counts agree ends the search.
                    break;
                }
            }

            // aggregate similar characters
            for (String from : pending.keySet()) {
                String to = pending.get(from);
                applyCharPairs(from.toCharArray(), to.toCharArray());
            }
        }
        // add low mapping
        for (String from : pending.keySet()) {
            String to = pending.get(from);
            alignMapping(from, to, mapping);
        }
        // align a second time
        for (String from : pending.keySet()) {
            String to = pending.get(from);
            alignMapping(from, to, mapping);
        }
        pending.clear();
        // Batching runs only for the first flush; later flushes skip the frequency and pair
        // analysis and only align.
        batching = false;
    }

    private void applyCharPairs(char[] fromOrg, char[] toOrg) {

        HashSet<Character> fromChars = new HashSet<>();
        HashSet<Character> toChars = new HashSet<>();
        HashMap<Character, Character> singleCharPairs = new HashMap<>();
        // find one char to one char mapping 
        for (Character c : fromOrg) {
            fromChars.add(c);
        }
        for (Character c : toOrg) {
            toChars.add(c);
        }

        for (Character c : fromChars) {
            // all target chars are candidates
            HashSet<Character> candidateChars = new HashSet<>(toChars);
            for (String from : pending.keySet()) {
                int count = countChar(from, c);
                if (count > 0) {
                    String to = pending.get(from);
                    HashSet<Character> removeChars = new HashSet<>();
                    for (Character m : candidateChars) {
                        // A target char stays a candidate only if it occurs in every pending
                        // target exactly as often as c occurs in the matching source. Example: c
                        // appears twice in "abca", so only target chars appearing twice survive.
                        if (count != countChar(to, m)) {
                            removeChars.add(m);
                        }
                    }
                    candidateChars.removeAll(removeChars);
                }
                if (candidateChars.isEmpty()) {
                    // not unique
                    break;
                }
            }
            // Exactly one surviving candidate means a unique pairing; zero or several give
            // nothing.
            if (candidateChars.size() == 1) {
                // we found the mapping
                singleCharPairs.put(c, candidateChars.iterator().next());
            }

        }
        // set all single char pairs
        for (Character c : singleCharPairs.keySet()) {
            mapping.getCharacterMapping().get(c).setHighConfidenceMappedCharacter(singleCharPairs.get(c));
        }
    }

    /**
     * Splits from and to at characters already mapped above 0.5 confidence, and pairs the unmapped
     * gaps between anchors. Equal-length gaps are mapped position by position.
     */
    private void alignMapping(String from, String to, CharactersMapping mapping) {
        HashMap<String, String> mapPattern = new HashMap<>();

        char[] fromArray = from.toCharArray();
        char[] toArray = to.toCharArray();

        int i = 0;
        int lastMapped = -1;
        int pos = -1;
        int oldI = 0;
        int oldPos = 0;
        for (; i < fromArray.length; i++) {
            char c = fromArray[i];
            // char is already mapped to by high confident
            MappedCharacter charMapping = mapping.getCharacterMapping().get(c);
            if (charMapping.getConfidence() > 0.5d) {
                lastMapped = i;
                String p = "";
                // get char before not mapped
                if (i - oldI != 0) {
                    p = from.substring(oldI, i);
                }
                oldI = i + 1;
                // find char mapped to in char pattern
                char mappedTo = charMapping.getCharacterMapped();
                for (int j = oldPos; j < toArray.length; j++) {
                    pos = j;
                    if (mappedTo == toArray[j]) {
                        // The gap in to runs from the previous anchor up to this matching
                        // character.
                        String t = to.substring(oldPos, pos);
                        // double pattern should be replaced
                        if (mapPattern.containsKey(p)) {
                            if (!t.equals(mapPattern.get(p))) {
                                mapPattern.remove(p);
                            }
                        } else {
                            mapPattern.put(p, t);
                        }
                        oldPos = pos + 1;
                        break;
                    }
                }
            }
        }
        // last pattern
        String p1 = "";
        // The tail after the last anchor is paired with the tail after the last scanned target
        // position; with no anchor at all, the whole from is paired with the whole to.
        if (lastMapped + 1 < fromArray.length) {
            p1 = from.substring(lastMapped + 1);
        }
        String t1 = "";
        if (pos + 1 < toArray.length) {
            t1 = to.substring(pos + 1);
        }
        mapPattern.put(p1, t1);
        // insert new mapping into mapping
        for (String p : mapPattern.keySet()) {
            String t = mapPattern.get(p);
            // Gaps of unequal length cannot be aligned character by character and are skipped.
            if (p.length() == t.length()) { // same mapping for both chars needed
                for (int j = 0; j < p.length(); j++) {
                    char fromChar = p.charAt(j);
                    char toChar = t.charAt(j);
                    mapping.getCharacterMapping().get(fromChar).setCharacterMapped(toChar);
                }
            }
        }
    }

    // most frequent char in s
    private Character mostFrequentChar(String s) {
        HashSet<Character> chars = new HashSet<>();
        for (char c : s.toCharArray()) {
            chars.add(c);
        }

        // Returns a space for an empty string, so callers get a count of zero for it.
        Character mapped = ' ';
        int mappedCount = 0;
        for (Character fc : chars) {
            int c = countChar(s, fc);
            if (c > mappedCount) {
                mappedCount = c;
                mapped = fc;
            }
        }
        return mapped;
    }

    /*
     * count the number of char in string
     */
    private int countChar(String s, char c) {
        int count = 0;
        for (char sc : s.toCharArray()) {
            if (sc == c) {
                count++;
            }
        }
        return count;
    }


    /**
     * Flushes whatever is still pending below the 500-character threshold; the call does nothing
     * when nothing is pending.
     */
    public void flushRemaining() {
        if (!pending.isEmpty()) {
            flush();
        }
    }
}
