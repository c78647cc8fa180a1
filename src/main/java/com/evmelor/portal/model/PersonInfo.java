/*
 * Holds a person's profile under a data field whose inner record carries identity and contact
 * strings. CertificationActivity reads certNo and name from it. The inner toString lists version,
 * id, name, photo, cellphone, certNo and status, but leaves out dataServerMemberBid and
 * dataSwitchUserId.
 */
package com.evmelor.portal.model;

public class PersonInfo{
        public PersonInfoInner data;

        public class PersonInfoInner{
            public String version;
            public String id;

            public String name;

            public String photo;

            public String dataServerMemberBid;
            public String dataSwitchUserId;
            public String cellphone;

            public String certNo;

            public String status;

            @Override
            public String toString() {
                return "PersonInfoInner{" +
                        "version='" + version + '\'' +
                        ", id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", photo='" + photo + '\'' +
                        ", cellphone='" + cellphone + '\'' +
                        ", certNo='" + certNo + '\'' +
                        ", status='" + status + '\'' +
                        '}';
            }
        }
}
