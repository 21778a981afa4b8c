package tsp;

import java.util.Enumeration;

/**
 * This class represents a city.
 */
public class City {

/** Stores the x coordinate */
int x;

/** Stores the y coordinate */
int y;

/** The TSP instance the city belongs to */
TSPInstance tsp;

   String label;


public City(TSPInstance tsp, int x, int y) {

   this.x = x;
   this.y = y;

   this.tsp = tsp;

}


public City(int x, int y) {
   this.x = x;
   this.y = y;

   this.tsp = null;
}


/**
 * Moves a city to a new position.
 *
 * @param x The new x coordinate.
 * @param y The new y coordinate.
 */
public void move(int x, int y) {
  this.x = x;
  this.y = y;
}


/**
 * Returns the nearest other city of the same TSP instance, which may stand on the same spot,
 * or null if the city belongs to no instance or no such city exists.
 */
public City getClosestCity() {

  if (this.tsp == null) {
    return null;
  }

  double minDist = Double.MAX_VALUE;
  City closestCity = null;

  Enumeration e = this.tsp.cities.elements();

  while (e.hasMoreElements()) {
    City c = (City)(e.nextElement());

    double dist = distanceTo(c);
    if (c != this && dist < minDist) {
      closestCity = c;
      minDist     = dist;
    }
  }
  return closestCity;
}


/**
 * Calculates the distance between the city and another city.
 *
 * @param c The other city.
 */
public double distanceTo(City c) {
   return Math.sqrt( (this.x - c.x) * (this.x - c.x) + (this.y - c.y) * (this.y - c.y) );
}


public String toString() {
	return x + "," + y;
}

public boolean equals (Object o){
	if(((City)o).x == this.x && ((City)o).y == this.y){
		return true;
	}else{
		return false;
	}
}

}
