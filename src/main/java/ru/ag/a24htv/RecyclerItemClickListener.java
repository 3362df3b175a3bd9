package ru.ag.a24htv;

/**
 * The listener type ProgramFilterAdapter keeps a field of. Nothing sets it, so it has no members.
 */
public class RecyclerItemClickListener {
}
