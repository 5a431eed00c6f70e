package app.curve;

//***************************************************************************************************************************
public abstract class Track extends NamedObject {

  //-------------------------------------------------------------------------------
  public abstract void reset();

  //-------------------------------------------------------------------------------
  public abstract int getValueAt(int index);

  //-------------------------------------------------------------------------------
  public abstract int getOffsetAt(int index);

  //-------------------------------------------------------------------------------
  public abstract void setRange(int index, int position);

  //-------------------------------------------------------------------------------
  // moves the column at index to position, shifting the columns between
  public abstract void swap(int index, int position);
}
//***************************************************************************************************************************
