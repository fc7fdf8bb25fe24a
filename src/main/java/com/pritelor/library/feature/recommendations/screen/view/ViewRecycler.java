/*
 * Pools views by integer view type, keeping one stack per type for reuse.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.util.SparseArray;
import android.view.View;

import com.selbero.azimov.interfaces.IViewRecycler;

import java.util.Stack;

public class ViewRecycler<T extends View> implements IViewRecycler<T> {

   SparseArray<Stack<T>> stacks = new SparseArray<>();

   public void recycle(final int type, T view){
      Stack<T> stack = stacks.get(type);
      if(stack == null){
         stack = new Stack<>();
         stacks.put(type, stack);
      }
      // store for later use
      stack.add(view);
   }


   /**
    * Returns the most recently recycled view of that type, or null when none is pooled.
    */
   public T acquire(int type){
      Stack<T> stack = stacks.get(type);
      if(stack != null && !stack.isEmpty()) {
         return stack.pop();
      } else {
         return null;
      }
   }

}
