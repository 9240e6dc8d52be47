/*
 * Checks the beans' JSON decoding and encoding with no Android and no network. Missing keys, nulls
 * and absent arrays must decode to defaults, empty strings or empty lists. Nested user details
 * must come out whole, and ids too large for an int must survive. The last test checks that a bean
 * sends its id only when one is set.
 */
package com.minotia.bean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Decoding the server's JSON into the beans, and the forms the beans send back.
 */
public class BeanDecodingTest {

    /**
     * One user detail nested in most payloads below: detail id 3, holding a user with id 7.
     */
    private static final String USER_DETAIL =
            "{\"id\":3,\"nickname\":\"Ann\",\"user\":{\"id\":7,\"userName\":\"13800000000\"}}";

    @Test
    public void resultValueKeepsDefaultsForMissingBodyAndKeys() throws Exception {
        ResultValue missing = new ResultValue();
        // Decoding null must leave the defaults: flag false, id 0 and number -1.
        missing.decoding(null);
        assertFalse(missing.isFlag());
        assertEquals(0, missing.getId());
        assertEquals(-1, missing.getNumber());

        ResultValue created = new ResultValue();
        // 3000000000 is larger than Integer.MAX_VALUE, 2147483647, so the id must be read as a
        // long.
        created.decoding(new JSONObject("{\"flag\":true,\"id\":3000000000}"));
        assertTrue(created.isFlag());
        assertEquals(3000000000L, created.getId());
        assertEquals(-1, created.getNumber());
    }

    @Test
    public void nestedUserDetailAndUserAreDecoded() throws Exception {
        ArticleDetailValue detail = new ArticleDetailValue();
        detail.decoding(new JSONObject("{\"article\":{\"id\":5,\"type\":\"CEO\",\"title\":\"T\",\"content\":null,"
                + "\"likeNumber\":2,\"userDetail\":" + USER_DETAIL + "},\"like\":true}"));
        Article article = detail.getArticle();
        // The key joins type and id with a dot: type CEO and id 5 give "CEO.5".
        assertEquals("CEO.5", article.key);
        // A JSON null content must decode to an empty string, not to null or the text "null".
        assertEquals("", article.getContent());
        assertEquals(2, article.getLikeNumber());
        assertEquals("Ann", article.getUserDetail().getNickname());
        assertEquals(7, article.getUserDetail().getUser().getUserId());
        assertEquals("13800000000", article.getUserDetail().getUser().getUserName());

        ArticleDetailValue none = new ArticleDetailValue();
        // With no article key, the article stays null.
        none.decoding(new JSONObject("{\"like\":false}"));
        assertNull(none.getArticle());

        List<EnterpriseInformation> infos = EnterpriseInformation.decoding(new JSONArray("[{\"id\":9,\"title\":\"I\","
                + "\"userDetail\":" + USER_DETAIL + ",\"company\":{\"id\":4,\"name\":\"Acme\","
                + "\"types\":[{\"id\":2,\"name\":\"IT\"}]}}]"));
        EnterpriseInformation info = infos.get(0);
        // For this bean the key is the id alone: 9 gives "9".
        assertEquals("9", info.key);
        assertEquals(3, info.getUserDetail().getUserDetailId());
        assertEquals("Acme", info.getCompany().getName());
        assertEquals(2, info.getCompany().getTypes().get(0).getTypeId());
        // A company with no legalPerson key gives an empty string.
        assertEquals("", info.getCompany().getLegalPerson());
    }

    @Test
    public void notesFeedDecodesTalksForwardsAndComments() throws Exception {
        JSONArray feed = new JSONArray("[{\"notes\":{\"id\":11,\"content\":\"hi\",\"userDetail\":" + USER_DETAIL + "},"
                + "\"commentValues\":[{\"canReply\":true,\"notesComment\":{\"id\":21,\"comment\":\"c\","
                + "\"userDetail\":" + USER_DETAIL + "}}]},"
                + "{\"notes\":{\"id\":12,\"articleId\":5,\"userDetail\":" + USER_DETAIL + "}}]");
        NotesAndCommentsValue talk = new NotesAndCommentsValue();
        talk.decoding(feed.getJSONObject(0));
        assertEquals(Long.valueOf(11), talk.getNotes().getId());
        // A talk with no articleId gives an empty one; the forward below has 5, decoded as the
        // string "5".
        assertEquals("", talk.getNotes().getArticleId());
        // Each entry of commentValues decodes to a value that holds its parent comment.
        NotesComment comment = talk.getComments().get(0).getParentComment();
        assertEquals(Long.valueOf(21), comment.getId());
        assertEquals("Ann", comment.getUserDetail().getNickname());

        NotesAndCommentsValue forward = new NotesAndCommentsValue();
        forward.decoding(feed.getJSONObject(1));
        assertEquals("5", forward.getNotes().getArticleId());
        // With no commentValues key, the comment list is empty rather than null.
        assertTrue(forward.getComments().isEmpty());

        ArticleComment articleComment = new ArticleComment("article", 5L);
        // Article comment ids are read as longs too, so 3000000000 survives.
        articleComment.decoding(new JSONObject("{\"id\":3000000000}"));
        assertEquals(3000000000L, articleComment.getId());
    }

    @Test
    public void missingArraysDecodeToEmptyLists() throws Exception {
        // The cast picks the JSONArray overload for the null argument; each must return an empty
        // list.
        assertTrue(EnterpriseType.decoding((JSONArray) null).isEmpty());
        assertTrue(EnterpriseInformation.decoding((JSONArray) null).isEmpty());
        assertTrue(FriendsVerifyMessage.decoding((JSONArray) null).isEmpty());

        Company company = new Company();
        company.decoding(new JSONObject("{\"id\":4,\"name\":\"Acme\"}"));
        // A company with no types key gets an empty list.
        assertTrue(company.getTypes().isEmpty());

        List<FriendsVerifyMessageValue> messages = FriendsVerifyMessageValue.decoding(new JSONArray(
                "[{\"message\":{\"id\":8,\"status\":\"APPROVING\"},\"sourceUserDetail\":" + USER_DETAIL + "}]"));
        assertEquals(Long.valueOf(8), messages.get(0).getMessage().getId());
        assertEquals("", messages.get(0).getMessage().getContent());
        assertEquals("APPROVING", messages.get(0).getMessage().getStatus());
    }

    @Test
    public void idIsSentOnlyWhenItNamesWhatToEdit() throws Exception {
        Company company = new Company();
        company.setName("Acme");
        // With a null id, encoding leaves out the id key; once the id is set to 4, it is written.
        company.setId(null);
        assertFalse(company.encoding().has("id"));
        company.setId(4L);
        assertEquals(4, company.encoding().getLong("id"));

        NotesTagValue tag = new NotesTagValue();
        tag.setName("A");
        // A tag with no id set likewise encodes without an id key, even with its content set to
        // empty.
        tag.setContent("");
        assertFalse(tag.encoding().has("id"));
        tag.setId(6L);
        assertEquals(6, tag.encoding().getLong("id"));
    }
}
