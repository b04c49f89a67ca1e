/*
 * A request is built through Builder. Each setter stores the given collection as it is and returns
 * the builder for chaining. build hands back that same instance.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

import java.util.Collection;

/** The ids to look up; a null list is left out of the request. */
public class ProfileNotificationResquest {

    public Collection<String> matchIds;
    public Collection<String> todayInTvIds;
    public Collection<String> teamIds;

    public static class Builder {

        /**
         * One request per builder: build returns this object, so a setter called after build still
         * changes it.
         */
        private final ProfileNotificationResquest request = new ProfileNotificationResquest();

        public Builder setMatchIds(Collection<String> ids) {
            request.matchIds = ids;
            return this;
        }

        public Builder setTodayInTvIds(Collection<String> ids) {
            request.todayInTvIds = ids;
            return this;
        }

        public Builder setTeamIds(Collection<String> ids) {
            request.teamIds = ids;
            return this;
        }

        /**
         * Same as setTeamIds; a later call of either replaces the earlier ids.
         */
        public Builder setTeamIdList(Collection<String> ids) {
            return setTeamIds(ids);
        }

        public ProfileNotificationResquest build() {
            return request;
        }
    }
}
