package app.model;

import app.coordinator.ModulusKeys;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import markup.parse.XmlNode;

/**
 * This is a simple class that represents a range of real values. The object
 * hashcode is produced from the lower endpoint (or 0.0 if it's not a finite
 * number), and the equals method will produce true if the endpoint closures
 * match and the lower / upper values of another range are finite and within
 * a very small value (ModulusKeys.ULP_TOLERANCE).
 *
 */
public final class EndpointRange implements ModulusKeys {

	public boolean lowerEndClosed = false;		// default is open interval,
	public boolean upperEndClosed = false;		//

	public double lowerEnd = Double.NaN;
	public double upperEnd = Double.NaN;

	public EndpointRange(final boolean isLowerEndClosed, final double endPoint1,
					 final double endPoint2, final boolean isUpperEndClosed) {

		this.lowerEndClosed = isLowerEndClosed;
		this.upperEndClosed = isUpperEndClosed;
		this.lowerEnd = endPoint1;
		this.upperEnd = endPoint2;
	}

	public static EndpointRange fromRecord(final XmlNode record) {

		if (record != null) {
			return new EndpointRange(IniFile.toBoolean(LasUtils.childString(record, "Is_Lower_End_Closed")),
						IniFile.toDouble(LasUtils.childString(record, "Lower_End"), 0.0),
						IniFile.toDouble(LasUtils.childString(record, "Upper_End"), 0.0),
						IniFile.toBoolean(LasUtils.childString(record, "Is_Upper_End_Closed")));
		}

		return null;
	}

	@Override
	public final int hashCode() {
		return (int)MathUtil.round(LasUtils.isFiniteValue(this.lowerEnd) ? this.lowerEnd : 0.0);
	}

	@Override
	public final boolean equals(final Object o) {

		if (o instanceof EndpointRange) {
			final EndpointRange c = (EndpointRange)o;

			if (this.lowerEndClosed == c.lowerEndClosed  &&
				this.upperEndClosed == c.upperEndClosed  &&
				LasUtils.isFiniteValue(this.lowerEnd) &&
				Math.abs(this.lowerEnd-c.lowerEnd) < ModulusKeys.ULP_TOLERANCE &&
				LasUtils.isFiniteValue(this.upperEnd) &&
				Math.abs(this.upperEnd-c.upperEnd) < ModulusKeys.ULP_TOLERANCE) {
				return true;
			}

			return false;
		}

		return false;
	}
}
