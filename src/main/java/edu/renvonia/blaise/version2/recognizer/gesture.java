package edu.renvonia.blaise.version2.recognizer;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Gestures sort by name only, while equals stays object identity, so two gestures with the same
 * name compare as 0 without being equal.
 */
class gesture implements Comparable{

  String name;
  Vector sample;
  Vector cells;
  Rectangle2D.Double[] rects;
  /**
   * A value of -1 marks a bound as not yet set; normalize resets and fills these.
   */
  double min_x=-1;
  double min_y=-1;
  double max_x=-1;
  double max_y=-1;

  public String getName(){
    return name;
  }

  public Vector getSample(){
    return sample;
  }

  public Rectangle2D.Double[] getRects(){
    return rects;
  }

  public Vector getCells(){
    return cells;
  }

  public gesture(){}

  public gesture(String name,Vector lines,int meshSize){
    this.name = name;
    //we need to saniltize our sample so 
    //that it contains values between 0,1
    sample = normalize(lines);
    // Runs after normalize because it sizes the grid from the normalized max_x and max_y.
    createRects(meshSize);
    createSignature();
  }

  private Vector normalize(Vector lines){
    // The first endpoint seen replaces each -1, after which ordinary comparisons take over.
    min_x = -1;max_x = -1;min_y = -1;max_y = -1;
    //first figure out the boundaries of our gesture
    for(int i=0;i<lines.size();i++){
      Line2D.Double current = (Line2D.Double)lines.elementAt(i);

      //our x's
      if(current.getX1() > max_x||max_x == -1)
        max_x = current.getX1();
      if(current.getX2() > max_x||max_x == -1)
        max_x = current.getX2();
      if(current.getX1() < min_x||min_x == -1)
        min_x = current.getX1();
      if(current.getX2() < min_x||min_x == -1)
        min_x = current.getX2();
      //our y's
      if(current.getY1() > max_y||max_y == -1)
        max_y = current.getY1();
      if(current.getY2() > max_y||max_y == -1)
        max_y = current.getY2();
      if(current.getY1() < min_y||min_y == -1)
        min_y = current.getY1();
      if(current.getY2() < min_y||min_y == -1)
        min_y = current.getY2();
    }

    // An empty lines vector leaves every bound at -1 and yields an empty sample.
    if(max_x == -1 ||max_y == -1 || min_x == -1 || min_y == -1)
      return new Vector();

    //we now have a number by which we should divide all of the points
    double max = max_x;
    // Both axes are divided by the same larger coordinate to keep the aspect ratio. For example, x
    // 10..210 and y 50..150 give max 210, then x 0..0.952 and y 0..0.476.
    if(max_y > max_x)
      max = max_y;

    //we make sure that we are not dividing some itty bitty gesture
    //by something ridiculously small. (even though we are dealing with doubles)
    if(max <= 1)
      max = 1;

    //get the new locations of our boundaries
    min_x = min_x/max;
    min_y = min_y/max;
    max_x = max_x/max;
    max_y = max_y/max;

    Vector output = new Vector();
    for(int i=0;i<lines.size();i++){
      Line2D.Double current = (Line2D.Double)lines.elementAt(i);
      // Subtracting the scaled minimum moves the gesture's lower corner to the origin.
      Line2D.Double newLine = new Line2D.Double(
          (current.getX1()/max - min_x),
          (current.getY1()/max - min_y),
          (current.getX2()/max - min_x),
          (current.getY2()/max - min_y));
      output.add(newLine);
    }

    // After the shift, the maxima are the widths of the gesture.
    max_x = max_x - min_x;
    max_y = max_y - min_y;
    min_x = 0;
    min_y = 0;

    //ok so now in theory we should have a gesture with 
    //int he bounds of 0,1;
    return output;
  }

  /**
   * Lays out mesh*mesh square cells from the origin, row by row, so a cell's index is
   * row*mesh+col. The side is the larger extent divided by mesh; for example, 0.952 with mesh 3
   * gives about 0.317.
   */
  private void createRects(int mesh){
    double interval = -1;

    if(max_x > max_y)
      interval = max_x/(mesh);
    else
      interval = max_y/(mesh);

    rects =  new Rectangle2D.Double[mesh*mesh];
    double x=0,y=0;
    int location = 0;
    for(int i=0;i<mesh;i++){
      for(int j=0;j<mesh;j++){
        rects[location] = new Rectangle2D.Double(x,y,interval,interval);
        location++;
        x += interval;
      }
      x = 0.0;
      y+=interval;
    }

  }

  /**
   * The signature is the sequence of cells holding each segment's start point, with consecutive
   * repeats collapsed, plus the end point of the last segment. An empty sample gives an empty
   * vector.
   */
  private void createSignature(){

    int current = -1;
    int next;
    int i=0;
    cells = new Vector();

    for(i=0;i<sample.size();i++){
      Line2D.Double line = (Line2D.Double)sample.elementAt(i);

      next = getCellNumber(line.getX1(),line.getY1());

      if(current == -1)
        current = next;

      // A cell is recorded only when the path leaves it, so a run of points in one cell counts
      // once.
      if(next != current){
        cells.add(new Integer(current));
        current = next;
      }
      //at the last segment, also record the cell of its end point
      if(i == sample.size()-1){
        cells.add(new Integer(current));
        next = getCellNumber(line.getX2(),line.getY2());
        if(next != current)
          cells.add(new Integer(next));
      }
    }
  }

  /**
   * The first matching cell wins, so a point on a shared edge goes to the lower index. The
   * zero-length line test also accepts points on a cell's right or bottom edge, which contains
   * rejects, so the gesture's far boundary still finds a cell. Returns -1 outside the grid.
   */
  private int getCellNumber(double x, double y){
    for(int i=0;i<rects.length;i++){
      if(rects[i].contains(x,y) || rects[i].intersectsLine(x,y,x,y)){
        return i;
      }
    }
    return -1;
  }

  public int compare(Object o1, Object o2){
    gesture t1 = (gesture)o1;
    gesture t2 = (gesture)o2;
    return t1.getName().compareTo(t2.getName());
  }

  public int compareTo(Object o1){
    gesture g1 = (gesture) o1;
    return this.name.compareTo(g1.getName());
  }

  public boolean equals(Object o1){
    return super.equals(o1);
  }
}
