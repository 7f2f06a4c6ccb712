/*
 * Wraps seconds as a double. Ordering uses Double.compare, while equals and hashCode stay those of
 * Object, so equal times match only in sorted maps.
 */
package cymenia.units;

public class Time implements Comparable<Time> {
    
    private Time(double seconds){
        this.seconds = seconds;
    }
    
    public static Time create(double seconds){
        return new Time(seconds);
    }
    
    @Override
    public int compareTo(Time other){
        return Double.compare(this.seconds, other.seconds);
    }
    
    @Override
    public String toString(){
        return this.seconds + " s";
    }
    
    private final double seconds;
    
}
