/**
 * Element definition for a grid of values
 *
 */
public final class ObjectGrid implements Element
{
  public int rows, cols;
  /**
   * Actual data table
   */
  private Object[][] cells;
  
  public final Object getCell(int row, int col)
  {
    if ( (cells==null) || (row < 0) || (col < 0))
      return null;
    if (cells.length<=row)
      return null;
    Object [] rowArr=cells[row];
    if (rowArr.length<=col)
      return null;
    return rowArr[col];
  }
  
  /**
   * Helper method
   *
   * @return   New ObjectGrid
   */
  public final Element newGrid()
  {
    return new ObjectGrid();
  }
  public final void readDimensions(Arguments args)
  {
    rows = args.readInt();
    cols = args.readInt();
    cells = new Object[rows][cols];
  }
  public final Object applyCommand(final String command, final Arguments args)
  {
    // Check to see if it's a set command
    if (command.startsWith("set"))
    {
      // Read in all the set parameters
      int startR = args.readInt();
      int startC = args.readInt();
      int countH = args.readInt();
      int countW = args.readInt();
      // Read string values
      if (command.equals("setStrings") || command.equals("setItems"))
      {
        for (int r = 0; r < countH; ++r)
        {
          String last = "";
          for (int c = 0; c < countW; ++c)
          {
            String value = null;
            value = args.readString();
            // Update the current item if it's valid
            if ( (value != null) && (value.length() > 0))
              last = value;
            if ( (startC + c < cols) && (startR + r < rows))
              cells[r + startR][c + startC] = last;
          } /* for */

        } /* for */

      } /* if */
      // Read object values
      else if (command.equals("setObjects"))
      {
        for (int r = 0; r < countH; ++r)
        {
          Element last = null;
          for (int c = 0; c < countW; ++c)
          {
            Element value = null;
            value = args.readElement();
            // Update the current item if it's valid
            if (value != null)
              last = value;
            if ( (startC + c < cols) && (startR + r < rows))
              cells[r + startR][c + startC] = last;
          } /* for */

        } /* for */

      } /* elif */
      // Read image values
      else if (command.equals("setImages"))
      {
        for (int r = 0; r < countH; ++r)
        {
          Picture last = null;
          for (int c = 0; c < countW; ++c)
          {
            Picture value = null;
            value = args.readPicture();
            // Update the current item if it's valid
            if (value != null)
              last = value;
            if ( (startC + c < cols) && (startR + r < rows))
              cells[r + startR][c + startC] = last;
          } /* for */

        } /* for */

      } /* elif */
      // Read integer values
      else if (command.equals("setInts"))
      {
        for (int r = 0; r < countH; ++r)
        {
          Integer last = new Integer(0);
          for (int c = 0; c < countW; ++c)
          {
            String value = null;
            value = args.readString();
            // Update the current item if it's valid
            if (value != null)
            {
              try
              {
                last = Integer.valueOf(value);
              } catch (final Exception ex)
              {
              };
            } /* if */

            if ( (startC + c < cols) && (startR + r < rows))
              cells[r + startR][c + startC] = last;
          } /* for */

        } /* for */

      } /* elif */
      // Read event values
      else if (command.equals("setEvents"))
      {
        String value = null;
        value = args.readEvent();
        for (int r = 0; r < countH; ++r)
        {
          for (int c = 0; c < countW; ++c)
          {
            // Update the current item if it's valid
            if ( (startC + c < cols) && (startR + r < rows))
              cells[r + startR][c + startC] = value;
          } /* for */

        } /* for */

      } /* elif */
    } /* if */
    // Perform cell analysis
    else if (command.equals("itemAt"))
    {
      return getCell(args.readInt(), args.readInt());
    } /* elif */

    // Default result
    return "";
  } /* applyCommand */

} /* ObjectGrid */
