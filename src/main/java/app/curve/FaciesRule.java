/*
 * Holds one facies rule: an optional curve, an include flag, a match-everything flag and a list of
 * numeric value ranges. It can parse ranges from free text, test a value against them, format them
 * back to text and persist everything as XML. User text goes through rangesDiffer to test for a
 * change and through setRanges to store it; both tokenize the same way and turn a lone number into
 * a tiny closed range around it. getText turns the stored list back into text and caches the
 * result until setRanges reports a change. readFrom and writeTo map the same fields to and from
 * child elements, saving the curve by name and looking it up again in the project on read.
 */
package app.curve;

import app.coordinator.DisplayConstants;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.model.EndpointRange;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import markup.parse.XmlNode;

/**
 * Single facies rule as a numeric curve and value ranges
 */
public final class FaciesRule extends NamedObject{

    /**
     * Stored, toggled and persisted, but neither containsValue nor equals reads it.
     */
    private boolean include = false;
    /**
     * When true, containsValue accepts any value without consulting ranges, and equals and
     * hashCode treat all such rules alike regardless of curve and ranges.
     */
    private boolean matchesAll = false;
    private CommonCurve curve = null;
    /**
     * Created lazily as a synchronized list on the first store and later emptied with clear rather
     * than set back to null, so null and empty both mean no ranges. Entries are kept distinct by a
     * contains check before each add.
     */
    private List ranges = null; // EndpointRange list
    /**
     * Holds the result of getText; cleared by reset and by setRanges whenever it changes the list.
     */
    private String cachedText = null; // preformatted ranges text

    public final boolean isEmpty(){
        // A ranges list that is allocated but cleared still counts as empty.
        if (include ||
                matchesAll ||
                curve != null ||
                (ranges != null && !ranges.isEmpty())){
            return false;
        }
        return true;
    }

    public final boolean reset(){
        // Captured before clearing, so the return value reports whether the call altered anything;
        // a rule holding only a curve returns true, and a second reset then returns false.
        boolean changed = !isEmpty();
        include = false;
        matchesAll = false;
        curve = null;
        // The list is emptied in place and stays allocated for later stores.
        if (ranges != null && !ranges.isEmpty()){
            ranges.clear();
        }
        cachedText = null;
        return changed;
    }

    /** Return true when the rule matches every input curve value */
    public final boolean getMatchesAll(){
        return matchesAll;
    }

    /** Set the rule to match every input curve value */
    public final boolean setMatchesAll(boolean value){
        // Returns true only when the flag actually flips, like the other setters.
        boolean changed = value != matchesAll;
        matchesAll = value;
        return changed;
    }

    /** Return true when one numeric displayed value matches this rule */
    public final boolean containsValue(double displayedValue){
        boolean contained = false;
        // matchesAll takes precedence over the ranges, so a rule with matchesAll and no ranges
        // still contains every value.
        if (matchesAll){
            contained = true;
        }
        else if (ranges != null && !ranges.isEmpty()){
            // Each range is tested at both ends, and the first hit ends the scan, so range order
            // does not affect the answer. For (1,5], value 1 fails the open lower test because 1 <
            // 1 is false, while 5 passes the closed upper test because 5 >= 5. A NaN value fails
            // every comparison and is never contained here.
            for (int index = 0; index < ranges.size(); index++){
                EndpointRange range;
                if (((range = (EndpointRange)ranges.get(index)).lowerEndClosed &&
                        range.lowerEnd <= displayedValue) ||
                        (!range.lowerEndClosed &&
                                range.lowerEnd < displayedValue)){
                    if ((range.upperEndClosed &&
                            range.upperEnd >= displayedValue) ||
                            (!range.upperEndClosed &&
                                    range.upperEnd > displayedValue)){
                        contained = true;
                        break; // done
                    }
                }
            }
        }
        // With no ranges and matchesAll false the result is false.
        return contained;
    }

    /** Return whether matching values are included */
    public final boolean isInclude(){
        return include;
    }

    /** Set whether matching values belong to this rule */
    public final boolean setInclude(boolean value){
        boolean changed = value != include;
        include = value;
        return changed;
    }

    /** Return the facies curve */
    public final CommonCurve getCurve(){
        return curve;
    }

    /** Set the facies curve */
    public final boolean setCurve(CommonCurve curveArg){
        // Change is judged with equals, so an equal but distinct curve reports false, and null
        // replacing null also reports false.
        boolean changed = (curveArg == null &&
                curve != null) ||
                (curveArg != null &&
                        !curveArg.equals(curve));
        curve = curveArg;
        return changed;
    }

    /** Return the number of stored ranges */
    public final int getValueCount(){
        if (ranges == null){
            return 0;
        }
        return ranges.size();
    }

    /** Return true when the supplied value ranges identify different value sets */
    public final boolean rangesDiffer(String valuesText){
        // Stays false unless a difference is found below; this method modifies nothing in the
        // rule.
        boolean valid = false;
        if (LasUtils.hasText(valuesText)){
            // Commas, tabs and line breaks all become spaces, so "[1,5)" is read as "[1 5)" and
            // tokens may be separated by any of these characters.
            String name = valuesText.replace(',', ' ');
            name = name.replace('\t', ' ');
            name = name.replace('\r', ' ');
            name = name.replace('\n', ' ');
            name = name.trim();
            List checkRanges = null;
            // move range data from the string into value ranges and check whether they match
            int lineLength = name.length();
            // One past the full trimmed length, and so larger than any index found in name or in
            // its substrings. It stands in for a delimiter that was not found and loses every
            // Math.min against a real position.
            int maximumLength = lineLength + 1;
            // Each pass consumes one token from the front of name, and the loop ends once every
            // token has been read or dropped.
            while (name.length() > 0){
                EndpointRange range = null;
                if (name.charAt(0) == '[' ||
                        name.charAt(0) == '('){
                    // range of the form "[x1,x2] or (x1,x2]
                    boolean lowerEndClosed = name.charAt(0) == '[';
                    // This is the text after the opening bracket, trimmed; the lower bound runs up
                    // to the first space and the upper bound up to the first closing bracket of
                    // either kind.
                    String middleString = (name + "  ").substring(1).trim();
                    int spaceIndex = middleString.indexOf(' ');
                    int closeBracketIndex = middleString.indexOf(']');
                    int closeParenIndex = middleString.indexOf(')');
                    if (closeBracketIndex < 0){
                        closeBracketIndex = maximumLength;
                    }
                    if (closeParenIndex < 0){
                        closeParenIndex = maximumLength;
                    }
                    // A missing close of one kind was pushed to maximumLength, so the minimum
                    // picks the other. If neither close is present, the check below fails and the
                    // remaining text becomes empty, so everything after an unclosed bracket is
                    // dropped.
                    int closeIndex = Math.min(closeBracketIndex, closeParenIndex);
                    // Accepts the token only when the lower text is non-empty, at least one
                    // character sits between the space and the close, and a close was found. For
                    // "[1 5) 7" the middle is "1 5) 7", with spaceIndex 1 and closeIndex 3, giving
                    // lower 1, upper 5 and upperEndClosed false.
                    if (spaceIndex > 0 &&
                            spaceIndex < closeIndex - 1 &&
                            closeIndex < middleString.length()){
                        // is valid range
                        double lowerEnd = IniFile.toDouble(middleString.substring(0, spaceIndex),
                                Double.NaN);
                        double upperEnd = IniFile.toDouble(middleString.substring(spaceIndex, closeIndex).trim(),
                                Double.NaN);
                        // A closing square bracket closes the upper end, and anything else leaves
                        // it open, whichever way the lower end opened.
                        boolean upperEndClosed = middleString.charAt(closeIndex) == ']';
                        // store only when both ends are numbers
                        if (LasUtils.isFiniteValue(lowerEnd) && LasUtils.isFiniteValue(upperEnd)){
                            range = new EndpointRange(lowerEndClosed,
                                    lowerEnd,
                                    upperEnd,
                                    upperEndClosed);
                        }
                    }
                    // get remaining string
                    if (closeIndex < middleString.length()){
                        // there are remaining characters
                        name = (middleString + "  ").substring(closeIndex + 1).trim();
                    }
                    else{
                        // all characters have been read
                        name = "";
                    }
                }
                else{
                    // range is of the form "x1"
                    int spaceIndex = name.indexOf(' ');
                    int openBracketIndex = name.indexOf('[');
                    int openParenIndex = name.indexOf(40);
                    if (spaceIndex < 0){
                        spaceIndex = maximumLength;
                    }
                    if (openBracketIndex < 0){
                        openBracketIndex = maximumLength;
                    }
                    if (openParenIndex < 0){
                        openParenIndex = maximumLength;
                    }
                    // A plain number ends at the earliest of the three delimiter positions, any
                    // absent one having been replaced by maximumLength. In "7 [1 2]" the space at
                    // index 1 ends the token, leaving "[1 2]" for the next pass.
                    int openIndex = Math.min(spaceIndex, Math.min(openBracketIndex, openParenIndex));
                    String lowerEndString;
                    // When no delimiter is found, the whole remainder is this one token.
                    if (openIndex >= name.length()){
                        // all characters have been read
                        lowerEndString = name;
                        name = "";
                    }
                    else{
                        // there are remaining characters
                        lowerEndString = name.substring(0, openIndex).trim();
                        name = (name + "  ").substring(openIndex).trim();
                    }
                    // get range
                    double value = IniFile.toDouble(lowerEndString, Double.NaN);
                    // A single value is stored as a closed range extending ULP_TOLERANCE/3 on
                    // either side, so nearby displayed values match it; getText prints it back as
                    // the midpoint. Non-numeric tokens are dropped.
                    if (LasUtils.isFiniteValue(value)){
                        range = new EndpointRange(true,
                                (value - ULP_TOLERANCE / 3),
                                (value + ULP_TOLERANCE / 3),
                                true);
                    }
                }
                if (range != null){
                    if (checkRanges == null){
                        checkRanges = new ArrayList();
                    }
                    // contains relies on EndpointRange.equals, so a value repeated in the text is
                    // kept once.
                    if (!checkRanges.contains(range)){
                        checkRanges.add(range);
                    }
                }
            }
            // check data
            if (checkRanges != null && !checkRanges.isEmpty()){
                // The two loops compare as sets: a difference is any stored range missing from the
                // parsed ones, or any parsed range not yet stored, and order is ignored. Stored
                // {[1,5]} against text "[1,5] 7" passes the first check and differs at the second.
                if (ranges != null){
                    for (int index = ranges.size() - 1; index >= 0; index--){
                        if (!checkRanges.contains((EndpointRange)ranges.get(index))){
                            valid = true;
                            break; // done with first check
                        }
                    }
                    if (!valid){
                        for (int index = 0; index < checkRanges.size(); index++){
                            EndpointRange range = (EndpointRange)checkRanges.get(index);
                            if (!ranges.contains(range)){
                                valid = true;
                                break; // done with second check
                            }
                        }
                    }
                }
                else{
                    // When nothing is stored but something was parsed, the result is always a
                    // difference.
                    valid = true;
                }
            }
            else{
                // Text with no valid token differs only when ranges are currently stored, since
                // storing it would clear them.
                valid |= ranges != null && !ranges.isEmpty();
            }
        }
        else{
            // checkRanges is empty
            valid |= (ranges != null && !ranges.isEmpty());
        }
        return valid;
    }

    /** Store parsed value ranges from one text and return true when the stored ranges changed */
    public final boolean setRanges(String valuesText){
        // Parses the text with the same tokenizer as rangesDiffer, so for unchanged state the two
        // methods agree on whether the text changes anything.
        boolean changed = false;
        if (LasUtils.hasText(valuesText)){
            String name = valuesText.replace(',', ' ');
            name = name.replace('\t', ' ');
            name = name.replace('\r', ' ');
            name = name.replace('\n', ' ');
            name = name.trim();
            List updateRanges = null;
            // store range data from the string
            int maximumLength = name.length() + 1;
            while (name.length() > 0){
                EndpointRange range = null;
                if (name.charAt(0) == '[' ||
                        name.charAt(0) == '('){
                    // range of the form "[x1,x2] or (x1,x2]
                    boolean lowerEndClosed = name.charAt(0) == '[';
                    // get values
                    String middleString = (name + "  ").substring(1).trim();
                    int spaceIndex = middleString.indexOf(' ');
                    int closeBracketIndex = middleString.indexOf(']');
                    int closeParenIndex = middleString.indexOf(')');
                    if (closeBracketIndex < 0){
                        closeBracketIndex = maximumLength;
                    }
                    if (closeParenIndex < 0){
                        closeParenIndex = maximumLength;
                    }
                    int closeIndex = Math.min(closeBracketIndex, closeParenIndex);
                    // Same acceptance rule as rangesDiffer: non-empty lower text, at least one
                    // character between the space and the close, and a close present.
                    if (spaceIndex > 0 &&
                            spaceIndex < closeIndex - 1 &&
                            closeIndex < middleString.length()){
                        // is valid range
                        double lowerEnd = IniFile.toDouble(middleString.substring(0, spaceIndex),
                                Double.NaN);
                        double upperEnd = IniFile.toDouble(middleString.substring(spaceIndex, closeIndex).trim(),
                                Double.NaN);
                        boolean upperEndClosed = middleString.charAt(closeIndex) == ']';
                        // store only when both ends are numbers
                        if (LasUtils.isFiniteValue(lowerEnd) && LasUtils.isFiniteValue(upperEnd)){
                            range = new EndpointRange(lowerEndClosed,
                                    lowerEnd,
                                    upperEnd,
                                    upperEndClosed);
                        }
                    }
                    // get remaining string
                    if (closeIndex < middleString.length()){
                        // there are characters left
                        name = (middleString + "  ").substring(closeIndex + 1).trim();
                    }
                    else{
                        // all characters have been read
                        name = "";
                    }
                }
                else{
                    // range is of the form "x1"
                    int spaceIndex = name.indexOf(' ');
                    int openBracketIndex = name.indexOf('[');
                    int openParenIndex = name.indexOf(40);
                    if (spaceIndex < 0){
                        spaceIndex = maximumLength;
                    }
                    if (openBracketIndex < 0){
                        openBracketIndex = maximumLength;
                    }
                    if (openParenIndex < 0){
                        openParenIndex = maximumLength;
                    }
                    int openIndex = Math.min(spaceIndex, Math.min(openBracketIndex, openParenIndex));
                    String lowerEndString;
                    if (openIndex >= name.length()){
                        // there are no remaining characters
                        lowerEndString = name;
                        name = "";
                    }
                    else{
                        // there are remaining characters
                        lowerEndString = name.substring(0, openIndex).trim();
                        name = (name + "  ").substring(openIndex).trim();
                    }
                    // get range
                    double value = IniFile.toDouble(lowerEndString,
                            Double.NaN);
                    if (LasUtils.isFiniteValue(value)){
                        // A lone number becomes the same narrow closed range as in rangesDiffer,
                        // so the two methods compare equal entries.
                        range = new EndpointRange(true,
                                (value - ULP_TOLERANCE / 3),
                                (value + ULP_TOLERANCE / 3),
                                true);
                    }
                }
                if (range != null){
                    if (updateRanges == null){
                        updateRanges = new ArrayList();
                    }
                    if (!updateRanges.contains(range)){
                        updateRanges.add(range);
                    }
                }
            }
            // check/store data
            if (updateRanges != null && !updateRanges.isEmpty()){
                if (ranges == null){
                    // Created on the first store as a synchronized list sized to the number of
                    // parsed ranges.
                    ranges = Collections.synchronizedList(new ArrayList(updateRanges.size()));
                }
                // remove
                for (int index = ranges.size() - 1; index >= 0; index--){
                    if (!updateRanges.contains((EndpointRange)ranges.get(index))){
                        ranges.remove(index);
                        changed = true;
                    }
                }
                // add
                for (int index = 0; index < updateRanges.size(); index++){
                    EndpointRange range = (EndpointRange)updateRanges.get(index);
                    if (!ranges.contains(range)){
                        ranges.add(range);
                        changed = true;
                    }
                }
            }
            else{
                // Text with no valid token empties the stored ranges.
                if (ranges != null && !ranges.isEmpty()){
                    ranges.clear();
                    changed = true;
                }
            }
        }
        else{
            // updateRanges is empty
            if (ranges != null && !ranges.isEmpty()){
                ranges.clear();
                changed = true;
            }
        }
        // The cached text is dropped only on a real change, so an identical update keeps it.
        if (changed){
            cachedText = null;
        }
        return changed;
    }

    /** Return the stored value ranges as formatted lower and upper bounds */
    public final String getText(){
        // The text is rebuilt only when the cache is empty; otherwise the previous text is
        // returned as is.
        if (LasUtils.isEmpty(cachedText)){
            StringBuffer sb = new StringBuffer("");
            if (ranges != null && !ranges.isEmpty()){
                for (int index = 0; index < ranges.size(); index++){
                    EndpointRange range = (EndpointRange)ranges.get(index);
                    sb.append(" ");
                    // A range no wider than ULP_TOLERANCE is one of the single values built from
                    // text, so it is printed as its midpoint. For value 7, stored as 7 plus or
                    // minus ULP_TOLERANCE/3, the width is two thirds of the tolerance, so "7" is
                    // printed instead of a bracketed pair.
                    if (Math.abs(range.upperEnd - range.lowerEnd) <= ULP_TOLERANCE){
                        sb.append(DisplayConstants.LONG_FORMAT.format((range.upperEnd + range.lowerEnd) / 2.));
                    }
                    else{
                        // Other ranges print with the bracket kinds they were parsed with and a
                        // comma, a form that setRanges reads back.
                        sb.append(range.lowerEndClosed ? "[" : "(");
                        sb.append(DisplayConstants.LONG_FORMAT.format(range.lowerEnd));
                        sb.append(",");
                        sb.append(DisplayConstants.LONG_FORMAT.format(range.upperEnd));
                        sb.append(range.upperEndClosed ? "]" : ")");
                    }
                    sb.append(" ");
                }
            }
            // Entries end up separated by two spaces, and trim removes the outer ones.
            cachedText = sb.toString().trim();
        }
        return cachedText;
    }

    @Override
    public final int hashCode(){
        // Built only from matchesAll and the curve, both of which equals requires to agree, so
        // equal rules share a code; every match-all rule hashes to 16.
        int hashCode = 0;
        if (matchesAll){
            hashCode = 16;
        }
        else{
            if (curve == null){
                hashCode = 0;
            }
            else{
                hashCode = curve.hashCode();
            }
        }
        return hashCode;
    }

    @Override
    public final boolean equals(Object target){
        if (this == target){
            return true;
        }
        if (target instanceof FaciesRule){
            FaciesRule holder = (FaciesRule)target;
            // When neither rule matches everything, equality needs a non-null equal curve and the
            // same set of ranges; the include flag is not compared. Two rules without a curve are
            // unequal unless they are the same object.
            if (!matchesAll &&
                    !holder.matchesAll){
                if (curve == null ||
                        !curve.equals(holder.curve) ||
                        getValueCount() != holder.getValueCount()){
                    return false;
                }
                // Each range at an index in either list must appear somewhere in the other list.
                // With equal counts and distinct entries, this means equal sets in any order. With
                // zero ranges the loop is skipped, so a null list on the other rule is never
                // touched.
                for (int index = 0; index < getValueCount(); index++){
                    if (!holder.ranges.contains((EndpointRange)ranges.get(index)) ||
                            !ranges.contains((EndpointRange)holder.ranges.get(index))){
                        return false;
                    }
                }
                return true;
            }
            else{
                // At least one rule matches everything here, so the two are equal only when both
                // do, whatever their curves or ranges.
                if (matchesAll == holder.matchesAll){
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final String getTypeName(){
        return typeName();
    }

    /** Return the XML element name for one facies rule */
    public static String typeName(){
        // Element name used for persisted rules.
        return "M3Facies";
    }

    /** Create one facies rule from an XML record */
    public static NamedObject fromRecord(markup.parse.XmlNode record){
        // A fresh rule starts with no ranges, so the additive range loading in readFrom yields
        // exactly the ranges in the record.
        FaciesRule rule = new FaciesRule();
        rule.readFrom(record);
        return rule;
    }

    @Override
    protected final void readFrom(XmlNode record){
        // The base class reads its own fields first.
        super.readFrom(record);
        if (record != null){
            // Each flag is parsed from its child element's text with IniFile.toBoolean.
            matchesAll = IniFile.toBoolean(LasUtils.childString(record, "M3_Facies_MatchesAll"));
            include = IniFile.toBoolean(LasUtils.childString(record, "M3_Facies_Include"));
            // curve
            XmlNode dataSection;
            // The curve is saved by name, so here it is resolved back to an object through the
            // project instance. Without this element the current curve is left unchanged.
            if ((dataSection = record.getChildNamed("M3_Facies_Curve")) != null){
                // find curve of the given name
                Project project = Project.getInstance();
                curve = project.getCommonCurve(IniFile.valueOrDefault(dataSection, ""),
                        true);
            }
            // value ranges
            if ((dataSection = record.getChildNamed("M3_Facies_Values_List")) != null){
                List children;
                if ((children = dataSection.getChildrenNamed("M3_Number_Range")) != null &&
                        !children.isEmpty()){
                    // read ranges
                    EndpointRange range;
                    for (int index = 0; index < children.size(); index++){
                        // Ranges that fail to parse are skipped, and duplicates are stored once.
                        // Entries are added to whatever the list already holds.
                        if ((range = EndpointRange.fromRecord((XmlNode)children.get(index))) != null &&
                                (ranges == null ||
                                        !ranges.contains(range))){
                            // store range
                            if (ranges == null){
                                ranges = Collections.synchronizedList(new ArrayList(children.size()));
                            }
                            ranges.add(range);
                        }
                    }
                }
            }
        }
        else{
            // A null record clears every field of this rule.
            reset();
        }
        // Called after reading on both paths; isValid makes the same call after its check.
        releaseTypeCount();
    }

    @Override
    protected final boolean isValid(){
        boolean valid = super.isValid();
        releaseTypeCount();
        return valid;
    }

    @Override
    protected final void writeTo(XmlNode record){
        // A null record writes nothing, base fields included.
        if (record != null){
            super.writeTo(record);
            record.addChild(new XmlNode("M3_Facies_MatchesAll",
                    String.valueOf(matchesAll)));
            record.addChild(new XmlNode("M3_Facies_Include",
                    String.valueOf(include)));
            // curve
            if (curve != null){
                // Only the curve name is written, and readFrom looks the curve up by it.
                record.addChild(new XmlNode("M3_Facies_Curve",
                        curve.getName()));
            }
            // value ranges
            if (ranges != null && !ranges.isEmpty()){
                // The list element is written only when ranges exist, so reading this output back
                // leaves ranges unset when there were none.
                XmlNode data = new XmlNode("M3_Facies_Values_List");
                EndpointRange range;
                XmlNode child;
                for (int index = 0; index < ranges.size(); index++){
                    child = new XmlNode("M3_Number_Range");
                    range = (EndpointRange)ranges.get(index);
                    child.addChild(new XmlNode("Is_Lower_End_Closed",
                            String.valueOf(range.lowerEndClosed)));
                    // Ends are written as raw doubles through String.valueOf, so a single value
                    // appears as its two widened ends rather than as the number that was typed.
                    child.addChild(new XmlNode("Lower_End",
                            String.valueOf(range.lowerEnd)));
                    child.addChild(new XmlNode("Upper_End",
                            String.valueOf(range.upperEnd)));
                    child.addChild(new XmlNode("Is_Upper_End_Closed",
                            String.valueOf(range.upperEndClosed)));
                    data.addChild(child);
                }
                record.addChild(data);
            }
        }
    }

}
