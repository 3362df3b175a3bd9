package ru.ag.a24htv;

import java.util.Comparator;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.User;

/**
 * Orders by number, or by id when number is 0 or both numbers match; unavailable channels follow
 * available ones, and channels the user lacks come last.
 */
public class ChannelComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel lhs, Channel rhs) {
        // Placeholders (id 0 or less) go after every real channel and tie with each other.
        if (lhs.id <= 0 || rhs.id <= 0) {
            return (lhs.id <= 0 ? 1 : 0) - (rhs.id <= 0 ? 1 : 0);
        }
        int int1 = lhs.num != 0 ? lhs.num : lhs.id;
        if (lhs.num == rhs.num) {
            int1 = lhs.id;
        }
        if (!User.hasChannel(lhs.id)) {
            // A missing channel numbered 5 ranks as 20000005.
            int1 += 20000000;
        }else
        if (!User.getChannel(lhs.id).isAvailable){
            int1 += 10000000;
        }
        int int2 = rhs.num != 0 ? rhs.num : rhs.id;
        if (lhs.num == rhs.num) {
            int2 = rhs.id;
        }
        if (!User.hasChannel(rhs.id)) {
            int2 += 20000000;
        }else
        if (!User.getChannel(rhs.id).isAvailable){
            int2 += 10000000;
        }
        return Integer.compare(int1, int2);
    }
}
