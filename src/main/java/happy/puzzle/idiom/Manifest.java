package happy.puzzle.idiom;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission names are prefixed with the application id to stay unique.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "happy.puzzle.idiom.permission.C2D_MESSAGE";
  }
}
