// Shell: filled by the issue on home feed and live TV
package ru.ag.a24htv;

public class RecyclerItemClickListener {
}
