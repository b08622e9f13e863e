package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

/** TableResultReader reads a table reply: the header holds the column names and
* each line of the body is a row.  next() moves to the next row, getCell reads
* a cell of the current row.
* @see ResultWriter
*/
public class TableResultReader extends ResultReader{
	private String[] columns=null;
	/** the rows, each a String[] of cells */
	private Vector rows=new Vector();
	private int current=-1;

	public TableResultReader(String text){
		super(text);
	}

	public void parse() throws ParseResultException{
		super.parse();
		if(!status)
			return;
		columns=header.split(ResultWriter.DELIMITER,-1);
		if(body.equals(""))
			return;
		String[] lines=body.split("\n",-1);
		for(int i=0;i<lines.length;i++){
			String[] cells=lines[i].split(ResultWriter.DELIMITER,-1);
			if(cells.length!=columns.length)
				throw new ParseResultException("Row "+i+" has "+cells.length+" cells for "+columns.length+" columns");
			rows.add(cells);
		}
	}

	/** next moves to the next row
	* @return - boolean - false when there are no more rows
	*/
	public boolean next(){
		if(current+1>=rows.size())
			return false;
		current++;
		return true;
	}

	/** getCell returns the value of a column in the current row
	* @param column - String - the column name
	* @return - String - the cell, or null if there is no such column or no current row
	*/
	public String getCell(String column){
		if(current<0 || current>=rows.size())
			return null;
		for(int i=0;i<columns.length;i++){
			if(columns[i].equals(column))
				return ((String[])rows.get(current))[i];
		}
		return null;
	}
}
