package com.zenvonor.accpac.sm;

import java.util.EventObject;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Event fired when a record of a {@link View} changes. The constructor is package private and only a View calls it.
 */
@Immutable
@ThreadSafe
public class RecordChangeEvent extends EventObject
{

  /**
   * The operation that occurred on the View.
   */
  public final int operation;
  /**
   * The type of update.
   */
  public final int generate;

  /**
   * Gets the operation that occurred on the View.
   */
  public int getOperation()
  {
    return operation;
  }

  /**
   * Gets the type of update.
   */
  public int getGenerate()
  {
    return generate;
  }

  RecordChangeEvent(View source, int _op, int _gen)
  {
    super(source);
    operation = _op;
    generate = _gen;
  }

}
