/*
 * Orders channels so that those with id 0 or less come last, and the rest sort by number, or by id
 * when the number is 0 or both numbers match. Channels the user lacks get 20000000 added and
 * unavailable ones 10000000, so groups run available, unavailable, missing.
 */
package ru.ag.a24htv;

import java.util.Comparator;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.User;

public class ChannelComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel lhs, Channel rhs) {
        // Placeholders (id 0 or less) go after every real channel and tie with each other.
        if (lhs.id <= 0 || rhs.id <= 0) {
            return (lhs.id <= 0 ? 1 : 0) - (rhs.id <= 0 ? 1 : 0);
        }
        int lhsKey = lhs.num != 0 ? lhs.num : lhs.id;
        // Equal numbers switch both keys to ids: numbers 5 and 5 with ids 12 and 7 give keys 12
        // and 7, so rhs sorts first.
        if (lhs.num == rhs.num) {
            lhsKey = lhs.id;
        }
        if (!User.hasChannel(lhs.id)) {
            lhsKey += 20000000;
        }else
        if (!User.getChannel(lhs.id).isAvailable){
            lhsKey += 10000000;
        }
        int rhsKey = rhs.num != 0 ? rhs.num : rhs.id;
        if (lhs.num == rhs.num) {
            rhsKey = rhs.id;
        }
        if (!User.hasChannel(rhs.id)) {
            rhsKey += 20000000;
        }else
        if (!User.getChannel(rhs.id).isAvailable){
            rhsKey += 10000000;
        }
        return Integer.compare(lhsKey, rhsKey);
    }
}
