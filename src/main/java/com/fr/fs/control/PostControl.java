package com.fr.fs.control;

import com.fr.base.core.json.JSONArray;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.PostDAO;

import java.util.List;

/**
 * Post相关控制代理
 * 
 */
public class PostControl {
    
    private static PostDAO postDao = PostDAO.getInstance();

    /**
     * 通过post的id获取Post对象
     * 
     * @param id post的id
     * @return Post对象
     * @throws Exception 获取失败，则抛出异常
     */
    public static Post getPost(long id) throws Exception {
        return postDao.findByID(id);
    }

    /**
     * 通过Post的id，获取Post的name
     * 
     * @param id post的id
     * @return Post的name，不存在则返回null
     * @throws Exception 获取失败则抛出异常
     */
    public static String getPostName(long id) throws Exception {
        Post p = postDao.findByID(id);
        return p == null ? null : p.getPostname();
    }

    /**
     * 获取所有的post，如果isManager则所有的post信息，否则为非全部职位在内的职位信息
     * 
     * @param isManager 是否包含全部职位
     * @return Post信息的集合
     * @throws Exception 获取失败则抛出异常
     */
    public static List getAllPost(boolean isManager) throws Exception {
        List list = postDao.findAll();
        // Only the null check guards this; an empty list is returned as is.
        if(!isManager && list != null) {
            // Removal relies on Post.equals matching a Post built from the "all posts" id alone;
            // non-managers never see that post.
            list.remove(new Post(JRoleControl.getPostAllID()));  
        }
        return list;
    }
    
    /**
     * 获取所有的Post信息（包括职位ID和POST NAME），并转换成Json
     * <p>
     * 如果isManager为true则所包含全部职位信息，否则不包含全部职位信息
     * 
     * @param isManager 是否包含全部职位
     * @return Post的id与postname的json信息
     * @throws Exception 会抛出转换到json的异常
     */
    public static JSONArray getAllPostInfo(boolean isManager) throws Exception {
        JSONArray allPostInfo = new JSONArray();
        
        List list = getAllPost(isManager);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Each post is converted by its own createJSONConfig, so the JSON fields follow
                // Post.
                allPostInfo.put(((Post)list.get(i)).createJSONConfig());
            }
        }
        
        return allPostInfo;
    }

    /**
     * 添加Post到数据库中
     * 
     * @param entity 要添加的职位
     * @return 添加成功则返回true，否则返回false
     * @throws Exception 添加失败，抛出异常
     */
    public static boolean addPost(Post entity) throws Exception {
        if (entity == null) {
            return false;
        }
        // Reset to -1 so success can be judged by save assigning a non-negative id.
        entity.setId(-1L);
        postDao.save(entity);
        return entity.getId() >= 0L;
    }

    /**
     * 通过Post的id，删除指定的Post
     * <p>
     * Notice：如果删除成功，则会刷新缓存中该职位下的用户信息，如果更新缓存的过程中抛出异常，则清空用户缓存
     * 
     * @param id post的id
     * @return 删除成功则返回true，否则返回false
     * @throws Exception 删除失败则抛出异常
     */
    public static boolean deletePost(long id) throws Exception {
        // User cache is refreshed only if the delete actually removed a row.
        boolean deleteByID = postDao.deleteByID(id);
        if (deleteByID) {
            try {
                UserCache.refreshAfterDelPost(id);
            } catch(Exception e) {
                // If refreshing users of the deleted post fails, all user cache is dropped so no
                // user keeps the removed post.
                UserCache.removeAllCache();
            }
        }
        return deleteByID;
    }
}
