~Version
 VERS.  2.0 : CWLS LAS 2.0
 WRAP.  YES : several lines per depth
~Well
 STRT.M   2000.0  : start depth
 STOP.M   2001.0  : stop depth
 STEP.M      0.5  : step
 NULL.   -1234.5  : null value
 WELL.   WRAPPED  : well name
~Curve
 DEPT.M           : depth
 GR  .GAPI        : gamma ray
 RHOB.G/CC        : bulk density
~A
  2000.0
   10.0  2.40
  2000.5
 -1234.5  2.45
  2001.0
   12.0  -999.25
~Well
 STRT.M   3000.0  : start depth
 STOP.M   3001.0  : stop depth
 STEP.M      0.5  : step
 WELL.   NODEPTH  : well name
~Curve
 GR  .GAPI        : gamma ray
~A
  10.0
  11.0
  12.0
~Well
 STRT.M   4000.0  : start depth
 STOP.M   4001.0  : stop depth
 STEP.M      0.5  : step
~Curve
 DEPT.M           : depth
 GR  .GAPI        : gamma ray
~A
  4000.0  10.0
  4000.5  11.0
  4001.0  12.0
