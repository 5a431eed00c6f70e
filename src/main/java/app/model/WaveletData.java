/*
 * Holds a wavelet as a sample interval and its sample values, and moves it to and from an
 * M3_Wavelet XML node. toNode writes the rate, a Value_Count and one Value child per sample in
 * array order, the same layout load reads back. isEmpty and reset let callers clear the wavelet
 * and learn whether it held anything.
 */
package app.model;

import app.coordinator.DisplayConstants;
import app.coordinator.ModulusKeys;
import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

import java.text.NumberFormat;
import java.util.Vector;

/**
 * Wavelet data: sample rate and time-domain samples.
 */
public final class WaveletData
{
    public double sampleRate = Double.NaN;
    public double[] values = null;


    public final boolean isEmpty()
    {
        // Empty needs both halves unusable: sampleRate 0.002 with values null is not empty, and
        // neither is a NaN rate with five finite samples.
        return ((!LasUtils.isFiniteValue(this.sampleRate) || this.sampleRate <= ModulusKeys.ULP_TOLERANCE ) && (this.values == null || this.values.length < 3 || !LasUtils.allFinite(this.values)));
    }

    public final boolean reset()
    {
        boolean changed = !this.isEmpty();

        this.sampleRate = Double.NaN;
        this.values = null;

        return (changed);
    }

    public final XmlNode toNode()
    {
        XmlNode node = new XmlNode("M3_Wavelet");
        NumberFormat format = DisplayConstants.WIDE_FORMAT;

        if (LasUtils.isFiniteValue(this.sampleRate))
        {
            node.addChild(new XmlNode("Sample_Rate_Seconds", format.format(this.sampleRate)));
        }

        int count = (this.values == null) ? 0 : this.values.length;
        node.addChild(new XmlNode("Value_Count", ("" + count)));

        if (count > 0)
        {
            int index = 0;

            while (index < count)
            {
                node.addChild(new XmlNode("Value", format.format(this.values[index])));
                index++;
            }
        }

        return (node);
    }

    public final void load(XmlNode node)
    {
        if (node != null)
        {
            double rate = IniFile.toDouble(LasUtils.childString(node, "Sample_Rate_Seconds"), Double.NaN);

            // A missing or non-finite rate keeps the previous sampleRate instead of clearing it.
            if (LasUtils.isFiniteValue(rate))
            {
                this.sampleRate = rate;
            }

            int count = IniFile.toInt((Object) LasUtils.childString(node, "Value_Count"), 0);

            // A count of zero or less keeps the existing array; otherwise a new array of that size
            // is filled by position, padding with 0.0 and ignoring extra children, so count 4 with
            // two Value children gives [v0, v1, 0.0, 0.0].
            if (count > 0)
            {
                this.values = (new double[count]);
                Vector children = node.getChildrenNamed("Value");
                int index = 0;

                while (index < count)
                {
                    if (children == null || index >= children.size())
                    {
                        this.values[index] = 0.0;
                    }
                    else
                    {
                        XmlNode child = (XmlNode) children.get(index);
                        this.values[index] = IniFile.toDouble(IniFile.valueOrDefault(child, ""), 0.0);
                    }

                    index++;
                }
            }
        }
    }
}
